/*
 * Sends GET and POST requests through NetworkRequestTask, passing the caller's callback and
 * headers along.
 */
package com.heytap.usercenter.accountsdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.accountbase.NetworkRequestTask;
import com.heytap.usercenter.accountsdk.UCINetWorkDispatcher;
import com.heytap.usercenter.accountsdk.helper.Base64Helper;
import com.platform.usercenter.basic.annotation.Keep;
import com.platform.usercenter.tools.algorithm.XORUtils;
import com.platform.usercenter.tools.log.UCLogUtil;

import java.util.Map;

@Keep
@Deprecated
public class UCNativeNetworkDispatcherImpl implements UCINetWorkDispatcher {
    @Override
    public void get(Context context, String url, UCRequestCallBack callBack, Map<String, String> headers) {
        // An empty URL returns silently, so the callback is never invoked.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new NetworkRequestTask(context, "GET", callBack, url, headers).execute();
    }

    @Override
    public void post(Context context, String url, String postData, UCRequestCallBack callBack, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The URL and post body are logged only after Base64 and XORUtils encoding, not as plain
        // text.
        UCLogUtil.i("http request," + "url: " + XORUtils.encrypt(Base64Helper.base64Encode(url + "\n param: " + postData), 8));
        // Unlike GET, the body is passed to execute as its single argument.
        new NetworkRequestTask(context, "POST", callBack, url, headers).execute(postData);
    }
}
