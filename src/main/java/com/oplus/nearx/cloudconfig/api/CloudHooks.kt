package com.oplus.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.api.ErrorLogger
import com.heytap.nearx.cloudconfig.api.StatisticSink

/**
 * What a CloudConfig hears from the parts it drives: statistics events and errors.
 */
interface CloudHooks : StatisticSink, ErrorLogger {

    fun onError(msg: String, throwable: Throwable)

    override fun log(message: String, t: Throwable) = onError(message, t)
}
