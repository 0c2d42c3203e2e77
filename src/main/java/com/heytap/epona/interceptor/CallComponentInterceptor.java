package com.heytap.epona.interceptor;

import com.heytap.epona.ComponentRouter;
import com.heytap.epona.Interceptor;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.ResponseHandler;
import com.heytap.epona.RingtoneShareState;
import com.heytap.epona.util.Logger;

/**
 * Interceptor that intercepts requests, invokes the target component,
 * and delivers the response back via callback.
 *
 * <p>If the target component is not found, passes the chain to the next interceptor.</p>
 */
public class CallComponentInterceptor implements Interceptor {

    /**
     * Logging tag for this interceptor.
     */
    private static final String TAG = "CallComponentInterceptor";

    /**
     * Processes the request by invoking the target component.
     *
     * <p>If the component exists, it handles the request either synchronously or asynchronously.
     * Otherwise, it proceeds with the chain.</p>
     *
     * @param chain The interceptor chain to process the request.
     */
    @Override
    public void process(Chain chain) {
        // The component is looked up by the request's component name. A null result means no
        // component is registered under that name.
        Request newRequest = chain.request();
        RingtoneShareState component = ComponentRouter.getComponent(newRequest.getComponent());
        if (component != null) {
            final ResponseHandler.Callback callback = chain.callback();
            if (chain.isAsync()) {
                // The callback is reached only when the component invokes this lambda, which may
                // be after process returns and on another thread. The chain is not proceeded here.
                component.handleAsync(newRequest, response -> deliver(newRequest, callback, response));
            } else {
                Response response = component.handle(newRequest);
                Logger.log(TAG, "Component(%s).Action(%s) response : %s",
                        newRequest.getComponent(),
                        newRequest.getAction(),
                        response
                );
                // In synchronous mode the callback gets the response before process returns. A
                // found component always ends the chain.
                callback.onReceive(response);
            }
        } else {
            // No component was found, so the next interceptor runs. Past the last one, the chain
            // sends an empty response.
            chain.proceed();
        }
    }

    /**
     * Sends the response to the callback and logs the result.
     *
     * @param request  The original request.
     * @param callback The callback to receive the response.
     * @param response The response from the component.
     */
    private static void deliver(Request request, ResponseHandler.Callback callback, Response response) {
        Logger.log(TAG, "Component(%s).Action(%s) response : %s",
                request.getComponent(),
                request.getAction(),
                response
        );
        callback.onReceive(response);
    }
}
