/*
 * Receives statistics events with a type, product and event ids, and string key-value attributes.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface EventHandler {

    /**
     * 事件统计
     */
    fun reportEvent(
        context: Context,
        eventType: Int,
        productId: String,
        eventId: String,
        eventMap: Map<String, String>
    )
}
