package com.oplus.nearx.cloudconfig.api

import android.content.Context
import com.heytap.nearx.cloudconfig.api.Callback2
import com.heytap.nearx.cloudconfig.bean.ConfigData

/**
 * Hears what becomes of a product's configs: each one delivered or failed, and the statistics
 * events of their tasks. Every member does nothing unless overridden.
 */
interface ConfigListener : Callback2<ConfigData> {

    fun notifyResult(result: ConfigData) {}

    override fun onSuccess(value: ConfigData) = notifyResult(value)

    override fun onFailure(t: Throwable) {}

    fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {}
}
