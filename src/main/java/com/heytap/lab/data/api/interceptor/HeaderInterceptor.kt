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
        // Epoch milliseconds, sent as the timestamp header.
        val time = System.currentTimeMillis().toString()

        val encryptionKey = BaseApp.getContext().getString(R.string.encrypt_key)
        // The token and a trailing space go before SignUtil.getKey(). An empty token becomes a
        // single space. If encryption returns null, the token header is empty.
        val token = AccountHelper.getToken()

        // 加密
        val value = EciesEncryptor.encrypt((if (token.isEmpty()) " " else "$token ") + SignUtil.getKey(), encryptionKey) ?: ""

        val requestBody = originRequest.body()
        // The sign header is computed over this serialized body.
        val bodyStr = bodyToString(requestBody)

        // The incoming request's method and body are reused unchanged. openId is always sent
        // empty.
        val request = requestBuilder
            .aj("Content-Type", "application/json")
            .aj("model", SystemPropertiesProxy.instance.model)
            .aj("otaVersion", SystemPropertiesProxy.instance.otaVersion)
            .aj("romVersion", SystemPropertiesProxy.instance.romVersion)
            .aj("colorOSVersion", SystemPropertiesProxy.instance.romVersionName)
            .aj("uRegion", SystemPropertiesProxy.instance.region)
            .aj("operator", SystemPropertiesProxy.instance.operator)
            .aj("trackRegion", SystemPropertiesProxy.instance.regionMark)
            .aj("language", Locale.getDefault().toLanguageTag())
            .aj("infVersion", "1.0")
            .aj("token", value)
            .aj("openId", "")
            .aj("appPackage", BaseApp.getContext().packageName)
            .aj("timestamp", time)
            .aj("sign", SignUtil.sign(bodyStr))
            .method(originRequest.method(), requestBody).build()


        val originResponse = chain.proceed(request)
        return originResponse
    }

    /**
     * A null body, as with GET, is signed as an empty string.
     */
    private fun bodyToString(requestBody: RequestBody?): String {
        if (requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            return buffer.Va()
        }
        return ""
    }
}
