package com.heytap.log

import android.util.Log
import java.util.Locale

class TapLogger(private var logLevel:LogLevel = LogLevel.LEVEL_WARNING, private val tagPrefix:String = defaultTagPrefix) {
    private var logHook: LogHook? = null

    fun setLogHook(logHook: LogHook) {
        this.logHook = logHook
    }


    private fun buildTag(tag: String?): String {
        // For example the tag "Net" becomes "TapHttp.Net", while a null or empty tag gives just
        // "TapHttp".
        return if (tag == null || tag.isEmpty()) {
            tagPrefix
        } else {
            "$tagPrefix." + tag
        }
    }

    fun debug(tag: String, format:String, e: Throwable? = null, vararg obj: Any?) {
        // Messages below the configured level are dropped before the hook is asked. With the
        // default warning level, debug and info are never emitted.
        if (logLevel > LogLevel.LEVEL_DEBUG) {
            return
        }
        // The hook receives the raw format and arguments, not the formatted text. With no hook the
        // result is null, so the message still goes to Log.
        val handled = logHook?.onDebug(buildTag(tag), format, e, *obj)
        if (handled == null || !handled) {
            Log.d(buildTag(tag), formatMessage(format, *obj), e)
        }
    }

    fun info(tag: String, format:String, e: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_INFO) {
            return
        }
        val handled = logHook?.onInfo(buildTag(tag), format, e, *obj)
        if (handled == null || !handled) {
            Log.i(buildTag(tag), formatMessage(format, *obj), e)
        }
    }

    fun warn(tag: String, format:String, e: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_WARNING) {
            return
        }
        val handled = logHook?.onWarn(buildTag(tag), format, e, *obj)
        if (handled == null || !handled) {
            Log.w(buildTag(tag), formatMessage(format, *obj), e)
        }
    }

    fun error(tag: String, format:String, e: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_ERROR) {
            return
        }
        val handled = logHook?.onError(buildTag(tag), format, e, *obj)
        if (handled == null || !handled) {
            Log.e(buildTag(tag), formatMessage(format, *obj), e)
        }
    }

    // A trailing Throwable is left out of the format arguments and its stack trace is appended.
    private fun formatMessage(format: String?, vararg objects: Any?): String {
        val t = extractThrowable(*objects)
        val args: Array<out Any?> = if (t == null) {
            objects
        } else {
            // For example ("x=%d", 5, ex) formats "x=5" and then appends the stack trace of ex
            // after two spaces.
            objects.copyOfRange(0, objects.size - 1)
        }
        // With no arguments the format is returned as is, so a '%' in it is never parsed. A format
        // that fails to apply logs an empty message instead of throwing.
        var msg = if (args.isEmpty()) format else try {
            String.format(Locale.US, format!!, *args)
        } catch (e: Throwable) {
            ""
        }
        msg = if (msg == null) {
            ""
        } else {
            msg
        }
        if (t != null) {
            msg = "$msg  " + Log.getStackTraceString(t)
        }
        return msg
    }

    private fun extractThrowable(vararg objects: Any?): Throwable? {
        return if (objects.isNotEmpty()) {
            // Only the last argument is checked. A Throwable anywhere else stays a format
            // argument.
            objects[objects.size - 1] as? Throwable
        } else {
            null
        }
    }

    interface LogHook {
        /**
         * @return true if this message has been handled by this hook. if returning true, there will no logs output to console
         */
        fun onDebug(tag: String, format:String, error: Throwable?, vararg obj: Any?):Boolean

        /**
         * @return true if this message has been handled by this hook. if returning true, there will no logs output to console
         */
        fun onInfo(tag: String, format:String, e: Throwable?, vararg args: Any?):Boolean

        /**
         * @return true if this message has been handled by this hook. if returning true, there will no logs output to console
         */
        fun onWarn(tag: String, format:String, e: Throwable?, vararg args: Any?):Boolean
        /**
         * @return true if this message has been handled by this hook. if returning true, there will no logs output to console
         */
        fun onError(tag: String, format:String, e: Throwable?, vararg args: Any?):Boolean
    }

    companion object {
        private var defaultTagPrefix = "TapHttp"
    }
}
