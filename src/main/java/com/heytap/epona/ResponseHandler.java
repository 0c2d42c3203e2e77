package com.heytap.epona;

/**
 * Receives the response of a request.
 */
public interface ResponseHandler {
    interface Callback {
        void onReceive(Response response);
    }
}
