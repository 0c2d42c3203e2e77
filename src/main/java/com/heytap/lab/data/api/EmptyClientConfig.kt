/*
 * A NetworkClient whose OkHttp builder hook adds nothing, so the builder keeps its defaults.
 */
package com.heytap.lab.data.api

import com.heytap.lab.data.network.NetworkClient
import okhttp3.OkHttpClient

object EmptyClientConfig : NetworkClient() {
    override fun configureClient(builder: OkHttpClient.Builder) {
        // no client config
    }
}
