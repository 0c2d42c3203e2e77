/*
 * Registers, once, an exception filter that claims a throwable when any stack frame's class name
 * contains "cloudconfig", reporting the given version as the module version and no screen
 * properties. A volatile companion field holds the single instance; init builds it, and building
 * it registers the filter.
 */
package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.track.ExceptionCollector
import com.heytap.nearx.track.ExceptionFilter
import com.heytap.nearx.visulization_assist.ScreenProperties

internal class CrashMonitor private constructor(private val context: Context, val version: String) {

    companion object {
        @Volatile
        private var instance: CrashMonitor? = null

        fun getInstance(): CrashMonitor? {
            return instance
        }

        fun setInstance(c: CrashMonitor?) {
            instance = c
        }

        /**
         * Double-checked locking: the unlocked check skips the lock after creation, and the locked
         * check stops two racing threads from both constructing and registering a filter.
         */
        fun init(context: Context, version: String) {
            if (getInstance() == null) {
                synchronized(CrashMonitor::class) {
                    if (getInstance() == null) {
                        setInstance(CrashMonitor(context, version))
                    }
                }
            }
        }
    }

    init {
        ExceptionCollector.get(context, 20246).setFilter(object : ExceptionFilter {
            // 堆栈中含有 cloudconfig 类的异常返回 true
            override fun filter(thread: Thread?, throwable: Throwable?): Boolean {
                if (throwable != null) {
                    val steArray = throwable.stackTrace
                    for (ste in steArray) {
                        // Returns on the first matching frame; a null throwable or no match gives
                        // false.
                        if (ste.className.contains("cloudconfig")) {
                            return true
                        }
                    }
                }
                return false
            }

            override fun getModuleVersion(): String {
                return version
            }

            override fun getScreenProperties(): ScreenProperties? {
                return null
            }
        })
    }
}
