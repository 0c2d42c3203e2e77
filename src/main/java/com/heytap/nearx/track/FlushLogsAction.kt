package com.heytap.nearx.track

import com.heytap.nearx.track.internal.lifecycle.SdkInitializer

/**
 * This is a function object, so init can start it through execute.
 */
object FlushLogsAction : () -> Unit {

    override fun invoke() {
        flushLogs()
    }

    fun flushLogs() {
        SdkInitializer.instance.init()
    }
}
