package com.heytap.msp.push.callback;

/**
 * Stand-in for the vendor push SDK's result callback (com.heytap.msp, not served): the results of
 * registering with the push service.
 */
public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onSetPushTime(int code, String time);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message);
}
