/*
 * OkHttp interceptor that retries once after a socket timeout and swaps the retried response's
 * body for JSON holding code 1000 and the exception text.
 */
package com.heytap.lab.data.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.net.SocketTimeoutException

class TimeoutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var requests = chain.request()
        var response: Response
        try {
            response = chain.proceed(requests)
        } catch (e: SocketTimeoutException) {
            // 超时后再请求一次，并用错误信息替换响应体
            response = chain.proceed(requests)
            val json = JSONObject()
            json.put("code", 1000)
            json.put("message", e.toString())
            // The retry's status and headers are kept and only the body changes. Code 1000 maps to
            // ERROR through ResultCode.fromCode. A second timeout is not caught.
            response = response.newBuilder()
                .body(ResponseBody.create(response.body()?.contentType(), json.toString()))
                .build()
        }
        return response
    }
}
