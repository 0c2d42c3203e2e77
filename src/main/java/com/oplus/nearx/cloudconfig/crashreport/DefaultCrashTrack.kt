/*
 * Fallback crash-tracking start that only writes an error-level log line; it uses neither of its
 * parameters.
 */
package com.oplus.nearx.cloudconfig.crashreport

import android.content.Context
import com.oplus.nearx.cloudconfig.area.AreaLogger

internal object DefaultCrashTrack {

    fun start(
        context: Context,
        version: String
    ) {
        AreaLogger.error("DefaultCrashTrack", "使用默认奔溃统计模块")

    }

}
