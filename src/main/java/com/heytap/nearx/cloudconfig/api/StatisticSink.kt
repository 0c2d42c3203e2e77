package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface StatisticSink {

    /**
     * eventMap is mutable, so an implementation may add or change entries.
     */
    fun onEvent(context: Context, productId: String, eventId: String, eventMap: Map<String, String>)
}
