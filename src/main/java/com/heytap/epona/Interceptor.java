package com.heytap.epona;

/**
 * One step of the chain a request passes through until a component answers it.
 */
public interface Interceptor {
    void process(Chain chain);

    interface Chain {
        Request request();

        ResponseHandler.Callback callback();

        boolean isAsync();

        void proceed();
    }
}
