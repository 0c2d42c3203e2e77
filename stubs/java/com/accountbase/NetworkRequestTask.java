package com.accountbase;

import android.content.Context;

import com.heytap.usercenter.accountsdk.UCINetWorkDispatcher;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the vendor account library's request task: one GET or POST on a worker thread,
 * answered to the callback with the status code and body (code -1 when it fails to connect).
 */
public class NetworkRequestTask {
    private static final OkHttpClient client = new OkHttpClient();
    private final String method;
    private final UCINetWorkDispatcher.UCRequestCallBack callBack;
    private final String url;
    private final Map<String, String> headers;

    public NetworkRequestTask(Context context, String method, UCINetWorkDispatcher.UCRequestCallBack callBack,
                              String url, Map<String, String> headers) {
        this.method = method;
        this.callBack = callBack;
        this.url = url;
        this.headers = headers;
    }

    public void execute(String... params) {
        new Thread(() -> {
            Request.Builder request = new Request.Builder().url(url);
            if (headers != null) {
                headers.forEach(request::header);
            }
            if ("POST".equals(method)) {
                request.post(RequestBody.create(MediaType.get("application/json"),
                        params.length > 0 ? params[0] : ""));
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (callBack != null) {
                    callBack.onResponse(response.code(), response.body() == null ? "" : response.body().string());
                }
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.onResponse(-1, e.getMessage());
                }
            }
        }).start();
    }
}
