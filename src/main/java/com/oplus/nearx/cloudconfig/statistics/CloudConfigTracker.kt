/*
 * Installs a process-level crash filter with the track library's ExceptionCollector, under appId
 * 20246, and tags matching crashes with the given version. Calling init is what builds a
 * CloudConfigTracker, and the constructor is where the filter gets set. So the filter is installed
 * only when no instance is stored yet. The filter claims a throwable when some frame's class name
 * contains PACKAGE_NAME, and it supplies no screen properties.
 */
package com.oplus.nearx.cloudconfig.statistics

import android.content.Context
import com.heytap.nearx.track.ExceptionCollector
import com.heytap.nearx.track.ExceptionFilter
import com.heytap.nearx.visulization_assist.ScreenProperties

class CloudConfigTracker private constructor(private val context: Context, val version: String) {
    private val appId = 20246L
    private val PACKAGE_NAME = "cloudconfig"

    init {
        ExceptionCollector.get(context, appId).setFilter(object : ExceptionFilter {
            override fun getModuleVersion(): String {
                return version
            }

            // Scans frames in order and returns true at the first class name containing
            // PACKAGE_NAME; for example, a frame in com.oplus.nearx.cloudconfig.Foo matches. A
            // null throwable or an empty stack returns false.
            override fun filter(thread: Thread?, th: Throwable?): Boolean {
                if (th != null) {
                    val stackTrace: Array<StackTraceElement> = th.stackTrace
                    var i = 0
                    while (i < stackTrace.size) {
                        val className: String = stackTrace[i].className
                        if (className.contains(PACKAGE_NAME)) return true
                        i++
                    }
                }
                return false
            }

            override fun getScreenProperties(): ScreenProperties? {
                return null
            }
        })
    }

    companion object {
        private @Volatile
        var instance: CloudConfigTracker? = null

        fun getInstance(): CloudConfigTracker? {
            return instance
        }

        fun setInstance(instance: CloudConfigTracker?) {
            Companion.instance = instance
        }

        /**
         * 初始化统计
         * @param context  上下文
         * @param version 当前组件的版本号
         */
        fun init(context: Context, version: String) {
            // The outer check skips the lock once an instance exists. The inner check, under the
            // class lock, keeps two threads that both passed the first check from each building a
            // tracker and installing a filter.
            if (getInstance() == null) {
                synchronized(CloudConfigTracker::class) {
                    if (getInstance() == null) {
                        setInstance(
                            CloudConfigTracker(
                                context,
                                version
                            )
                        )
                    }
                }
            }
        }
    }
}
