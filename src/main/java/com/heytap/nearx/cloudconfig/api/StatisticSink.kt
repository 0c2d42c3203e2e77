/*
 * Receives one statistics event: product id, event id and string attributes.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface StatisticSink {

    fun onEvent(context: Context, productId: String, eventId: String, eventMap: Map<String, String>)
}
