/*
 * OkHttp interceptor that adds device, locale and app headers to each request it handles, together
 * with an encrypted token, a millisecond timestamp and a signature. It reads the request body into
 * a string so the signature can cover it, then reattaches the same body with the original method.
 * The request continues down the chain, and the response comes back unchanged.
 */
package com.heytap.lab.data.api.interceptor

import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.crypto.EciesEncryptor
import com.heytap.lab.utils.crypto.SignUtil
import com.heytap.lab.utils.device.SystemPropertiesProxy
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.util.Locale

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()

        // 在HTTP请求中添加公共参数
        val requestBuilder = originRequest.newBuilder()
        // Milliseconds since the epoch as a decimal string, sent in the timestamp header.
        val time = System.currentTimeMillis().toString()

        // The encryption key comes from an app string resource and is read again on every request.
        val encryptionKey = BaseApp.INSTANCE.getString(R.string.encrypt_key)
        // The token and a trailing space go before SignUtil.key. An empty token becomes a
        // single space. If encryption returns null, the token header is empty.
        val token = AccountHelper.getToken()

        // 加密
        val value = EciesEncryptor.encrypt((if (token.isEmpty()) " " else "$token ") + SignUtil.key, encryptionKey) ?: ""

        val requestBody = originRequest.body()
        // SignUtil.sign signs this text, so the signature covers the exact body being sent; a
        // request with no body signs an empty string.
        val bodyStr = bodyToString(requestBody)

        // OkHttp's header() replaces any earlier value with the same name, so these values
        // override headers the caller set.
        val request = requestBuilder
            .header("Content-Type", "application/json")
            .header("model", SystemPropertiesProxy.instance.model)
            .header("otaVersion", SystemPropertiesProxy.instance.otaVersion)
            .header("romVersion", SystemPropertiesProxy.instance.romVersion)
            .header("colorOSVersion", SystemPropertiesProxy.instance.romVersionName)
            .header("uRegion", SystemPropertiesProxy.instance.region)
            .header("operator", SystemPropertiesProxy.instance.operator)
            .header("trackRegion", SystemPropertiesProxy.instance.regionMark)
            .header("language", Locale.getDefault().toLanguageTag())
            .header("infVersion", "1.0")
            .header("token", value)
            .header("openId", "")
            .header("appPackage", BaseApp.INSTANCE.packageName)
            .header("timestamp", time)
            .header("sign", SignUtil.sign(bodyStr))
            .method(originRequest.method(), requestBody).build()


        // Any exception thrown by proceed propagates to the caller; it is not caught here.
        val originResponse = chain.proceed(request)
        return originResponse
    }

    /**
     * Writes the body into an in-memory okio Buffer and decodes it as UTF-8, returning an empty
     * string for a null body.
     */
    private fun bodyToString(requestBody: RequestBody?): String {
        if (requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            return buffer.readUtf8()
        }
        return ""
    }
}
