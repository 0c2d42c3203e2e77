/*
 * Decides whether the current process is the app's main process by comparing its process name with
 * the package name.
 */
package com.heytap.nearx.track.internal.device

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.heytap.nearx.track.internal.base.context.GlobalConfig

internal object ProcessUtil {

    /**
     * Computed once per process on first read.
     */
    val isMainProcess: Boolean by lazy {
        GlobalConfig.application.packageName == queryProcessName()
    }

    private fun queryProcessName(): String =
        GlobalConfig.application.packageName.let { name ->
            try {
                val pid = Process.myPid()
                val am = GlobalConfig.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.runningAppProcesses
                        .filter { pid == it.pid }
                        .takeIf { it.isNotEmpty() }
                        ?.also { processInfo -> return processInfo[0].processName }
            } catch (e: Exception) {
                // fall back to the package name
            }
            name
        }
}
