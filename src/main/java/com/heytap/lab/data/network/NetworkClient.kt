/*
 * Builds Retrofit service proxies on an OkHttp setup that a subclass can adjust. Each
 * createService call builds a new client with header, logging and timeout interceptors in that
 * order and 12-second connect, read and write timeouts. It then applies an optional HTTP/1.1-only
 * restriction and finally the subclass's configureClient hook.
 */
package com.heytap.lab.data.network

import com.heytap.lab.LabConfig
import com.heytap.lab.data.api.interceptor.HeaderInterceptor
import com.heytap.lab.data.api.interceptor.TimeoutInterceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Collections
import java.util.concurrent.TimeUnit

abstract class NetworkClient {
    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val logging = HttpLoggingInterceptor()
        // Level NONE keeps the interceptor in the chain while logging nothing.
        logging.level = HttpLoggingInterceptor.Level.NONE
        builder.addInterceptor(HeaderInterceptor())
            .addInterceptor(logging)
            .addInterceptor(TimeoutInterceptor())
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .writeTimeout(12, TimeUnit.SECONDS)
        // 开启时仅使用 HTTP 1.1
        if (LabConfig.isEnabled) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1))
        }
        // Runs last, so a subclass can override any default set above.
        configureClient(builder)
        return builder.build()
    }

    protected abstract fun configureClient(builder: OkHttpClient.Builder)

    /**
     * Retrofit rejects a baseUrl whose path does not end in "/".
     */
    fun <S> createService(serviceClass: Class<S>,baseUrl: String): S {
        return Retrofit.Builder()
            .client(buildClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }

    companion object
}
