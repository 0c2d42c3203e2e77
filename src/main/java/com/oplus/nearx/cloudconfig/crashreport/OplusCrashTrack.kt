/*
 * Crash-tracking start that writes an error-level log line and then initialises CloudConfigTracker
 * with the given context and version.
 */
package com.oplus.nearx.cloudconfig.crashreport

import android.content.Context
import com.oplus.nearx.cloudconfig.area.AreaLogger
import com.oplus.nearx.cloudconfig.statistics.CloudConfigTracker

internal object OplusCrashTrack {

    fun start(
        context: Context,
        version: String
    ) {
        AreaLogger.error("OplusCrashTrack", "使用奔溃统计模块上报")
        CloudConfigTracker.init(context, version)
    }

}
