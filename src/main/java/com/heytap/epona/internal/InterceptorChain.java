package com.heytap.epona.internal;

import com.heytap.epona.Interceptor;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link Interceptor.Chain} interface.
 * <p>
 * This class is responsible for managing a series of interceptors
 * and ensuring each interceptor processes the request in the correct order.
 * </p>
 */
class InterceptorChain implements Interceptor.Chain {

    /**
     * List of interceptors to be applied in the chain.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Current index in the interceptor chain.
     */
    private final int mIndex;

    /**
     * The request object associated with this chain.
     */
    private final Request request;

    /**
     * The callback to receive the response.
     */
    private final ResponseHandler.Callback callback;

    /**
     * Indicates whether the processing is asynchronous.
     */
    private final boolean async;

    /**
     * Constructor to initialize the interceptor chain.
     *
     * @param interceptors    The list of interceptors to apply.
     * @param index           The current index in the chain.
     * @param request         The request object.
     * @param callback        The callback to receive the response.
     * @param async           Indicates whether processing is asynchronous.
     */
    InterceptorChain(List<Interceptor> interceptors, int index, Request request,
                     ResponseHandler.Callback callback, boolean async) {
        // The list is copied, so later changes to the caller's list do not affect this chain. Each
        // link copies it again.
        this.interceptors.addAll(interceptors);
        this.mIndex = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    /**
     * Returns the request associated with this chain.
     *
     * @return The request object.
     */
    @Override
    public Request request() {
        return request;
    }

    /**
     * Returns the callback associated with this chain.
     *
     * @return The callback for receiving the response.
     */
    @Override
    public ResponseHandler.Callback callback() {
        return callback;
    }

    /**
     * Checks if the processing is asynchronous.
     *
     * @return True if processing is asynchronous, false otherwise.
     */
    @Override
    public boolean isAsync() {
        return async;
    }

    /**
     * Proceeds to process the next interceptor in the chain.
     * <p>
     * If there are no more interceptors, returns an empty response
     * via the callback.
     * </p>
     */
    @Override
    public void proceed() {
        // mIndex is the interceptor to run now. With two interceptors, index 0 runs interceptor 0
        // with a chain at 1. Its proceed runs interceptor 1 with a chain at 2, and that proceed
        // reaches the else branch.
        if (mIndex < interceptors.size()) {
            // The next link is built before process so the interceptor can call proceed on it.
            // Links are immutable, so calling proceed twice runs the rest of the chain twice.
            InterceptorChain next = createNext(mIndex + 1);
            Interceptor interceptor = interceptors.get(mIndex);
            interceptor.process(next);
        } else {
            // When no interceptor answers, the request still completes with an empty response.
            // This happens on the caller's thread even when async is true.
            callback.onReceive(Response.empty());
        }
    }

    /**
     * Creates the next interceptor chain.
     *
     * @param nextIndex The next index in the interceptor list.
     * @return A new {@link InterceptorChain} instance.
     */
    private InterceptorChain createNext(int nextIndex) {
        // Only the index changes between links. Request, callback and async stay the same along
        // the whole chain.
        return new InterceptorChain(interceptors, nextIndex, request, callback, async);
    }
}
