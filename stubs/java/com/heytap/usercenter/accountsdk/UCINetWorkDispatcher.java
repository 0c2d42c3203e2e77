package com.heytap.usercenter.accountsdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the account SDK's network dispatcher interface (part of the sign-in stand-in, see
 * AccountAgent): GET and POST with a callback for the answer.
 */
public interface UCINetWorkDispatcher {
    void get(Context context, String url, UCRequestCallBack callBack, Map<String, String> headers);

    void post(Context context, String url, String postData, UCRequestCallBack callBack, Map<String, String> headers);

    interface UCRequestCallBack {
        void onResponse(int code, String body);
    }
}
