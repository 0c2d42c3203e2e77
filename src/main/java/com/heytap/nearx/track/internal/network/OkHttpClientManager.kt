/*
 * Builds one OkHttp client with ten-second connect, read and write timeouts, and shares it with
 * every getInstance caller.
 */
package com.heytap.nearx.track.internal.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The one OkHttp client of the tracker's uploads.
 */
class OkHttpClientManager private constructor() {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    companion object {
        // lazy builds the manager on the first getInstance call, once even across threads.
        private val manager by lazy { OkHttpClientManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
