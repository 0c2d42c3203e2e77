/*
 * Wraps android.util.Log with an "OLab_" tag prefix and an on/off switch that silences warn,
 * debug, info and getCallerInfo. The switch comes from two system properties read through
 * reflection when the object is first used, and is read again whenever the settings entry watched
 * by registerSwitchObserver changes. error, logError, logException and logExceptionWithMessage log
 * regardless of the switch.
 */
package com.heytap.lab.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log

object OLabLogger {

    private var enabled: Boolean = false

    private var TAG_PRE = "OLab"

    init {
        refreshEnabled()
    }

    /**
     * Either property being true enables logging; a failed lookup counts as false, so logging is
     * off only when both are false or unreadable.
     */
    private fun refreshEnabled() {
        val oppo = getSystemBoolean("persist.sys.assert.panic")
        val mtk = getSystemBoolean("persist.sys.assert.enable")
        Log.i(TAG_PRE, "$oppo mtk $mtk")
        enabled = (oppo || mtk)
    }

    fun warn(tag: String, content: String, e: Throwable? = null) {
        if (enabled) {
            if (e != null) {
                Log.w("${TAG_PRE}_$tag", content, e)
            } else {
                Log.w("${TAG_PRE}_$tag", content)
            }
        }
    }

    fun debug(tag: String, content: String, e: Throwable? = null) {
        if (enabled) {
            if (e != null) {
                Log.d("${TAG_PRE}_$tag", content, e)
            } else {
                Log.d("${TAG_PRE}_$tag", content)
            }
        }
    }

    fun info(tag: String, content: String, e: Throwable?) {
        if (enabled) {
            if (e != null) {
                Log.i("${TAG_PRE}_$tag", content, e)
            } else {
                Log.i("${TAG_PRE}_$tag", content)
            }
        }
    }

    fun logException(tag: String, e: Exception) {
        // A null message means nothing is logged.
        e.message?.let { error(tag, it) }
    }

    fun logExceptionWithMessage(tag: String, content: String, e: Exception) {
        error(tag, "$content e=${e.message}")
    }

    fun logError(tag: String, content: String, e: Throwable?) {
        if (e != null) {
            Log.e("${TAG_PRE}_$tag", "$content error=${e.message}")
        } else {
            Log.e("${TAG_PRE}_$tag", content)
        }
    }

    /**
     * 不处理开关
     */
    fun error(tag: String, content: String) {
        Log.e("${TAG_PRE}_$tag", content)
    }

    /**
     * Returns an empty string when logging is off. Otherwise it returns the thread name and the
     * method name at a fixed stack depth, for example "main-> onCreate() ". A bad frame index is
     * caught and logged, and whatever was already appended is kept.
     */
    fun getCallerInfo(): String {
        if (!enabled) {
            return ""
        }
        val stringBuilder = StringBuilder()
        try {
            stringBuilder.append(Thread.currentThread().name)
            stringBuilder.append("-> ")
            stringBuilder.append(Thread.currentThread().stackTrace[3].methodName)
            stringBuilder.append("()")
            stringBuilder.append(" ")
        } catch (e: Exception) {
            Log.e("OLab_LogHelper", e.message?:"")
        }
        return stringBuilder.toString()
    }

    /**
     * Calls the hidden SystemProperties.getBoolean with a default of false, so a missing key
     * yields false; a reflection failure is logged and also yields false.
     */
    private fun getSystemBoolean(key: String): Boolean {
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getBooleanMethod = systemPropertiesClass.getDeclaredMethod(
                "getBoolean",
                String::class.java,
                Boolean::class.javaPrimitiveType
            )
            val value = getBooleanMethod.invoke(null, key, false)
            if (value != null) {
                return value as Boolean
            }
        } catch (e: Exception) {
            Log.e(TAG_PRE, "isAssertPanic(): ", e)
        }
        return false
    }

    fun registerSwitchObserver(context: Context) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, and onChange runs there.
        val handler = Handler()
        val logObserver = LogSwitchObserver(handler)
        // 通过 ContentResolver 获取这个 URI
        val KEY_OLAB_SWITCH_TYPE = "log_switch_type"
        val uri: Uri = Settings.System.getUriFor(KEY_OLAB_SWITCH_TYPE)

        // 注册监听
        context.contentResolver.registerContentObserver(uri, true, logObserver)

    }

    private class LogSwitchObserver(handler: Handler) : ContentObserver(handler) {
        /**
         * The settings value itself is never read; any change only re-reads the two system
         * properties.
         */
        override fun onChange(selfChange: Boolean) {
            refreshEnabled()
        }

    }
}
