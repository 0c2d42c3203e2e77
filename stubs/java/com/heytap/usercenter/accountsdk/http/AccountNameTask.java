package com.heytap.usercenter.accountsdk.http;

/**
 * Stand-in for the account SDK's account request task (part of the sign-in stand-in, see
 * AccountAgent): only its callback type, which the SDK's requests answer through.
 */
public class AccountNameTask {
    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqFinish(T result);

        void onReqLoading();
    }
}
