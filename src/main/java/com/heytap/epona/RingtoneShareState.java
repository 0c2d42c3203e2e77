package com.heytap.epona;

/**
 * A component that other processes reach through Epona, registered under its name with
 * {@link ComponentRouter#register}.
 */
public interface RingtoneShareState {
    String getName();

    Response handle(Request request);

    void handleAsync(Request request, ResponseHandler.Callback callback);
}
