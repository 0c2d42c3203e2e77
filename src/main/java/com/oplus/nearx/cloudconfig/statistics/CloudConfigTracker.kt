package com.oplus.nearx.cloudconfig.statistics

import android.content.Context
import com.heytap.nearx.track.d
import com.heytap.nearx.track.m
import com.heytap.nearx.visulization_assist.c_2

class CloudConfigTracker private constructor(private val context: Context, val version: String) {
    private val appId = 20246
    private val PACKAGE_NAME = "cloudconfig"

    init {
        m.a(context, appId).a(object : d {
            override fun EO(): String {
                return version
            }

            // Returns true only if some frame's class name contains "cloudconfig"; a null
            // throwable gives false.
            override fun a(thread: Thread?, th: Throwable?): Boolean {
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

            override fun EP(): c_2? {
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

        /**
         * Replacing or clearing the instance bypasses the lock; after clearing, the next init
         * builds a new one.
         */
        fun setInstance(instance: CloudConfigTracker?) {
            Companion.instance = instance
        }

        /**
         * 初始化统计
         * @param context  上下文
         * @param version 当前组件的版本号
         */
        fun init(context: Context, version: String) {
            // The outer check skips locking once set; the inner one stops racing callers from each
            // constructing and registering. Later calls ignore their context and version.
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
