package com.heytap.nearx.track.internal.device

import com.heytap.log.TapLogger

/**
 * The tracker's levels are those of [com.heytap.log.LogLevel].
 */
typealias LogLevel = com.heytap.log.LogLevel

/**
 * The tracker's logger: a [TapLogger] with the "Track" tag prefix. A [LogHook] set on it gets every
 * message at or above the level and may keep it from the console.
 */
class TrackLogger @JvmOverloads constructor(logLevel: LogLevel = LogLevel.LEVEL_WARNING) {

    private val logger = TapLogger(logLevel, "Track")

    interface LogHook : TapLogger.LogHook

    fun setLogHook(logHook: LogHook) {
        logger.setLogHook(logHook)
    }

    fun log(tag: String, msg: String, e: Throwable? = null, vararg obj: Any?) {
        logger.debug(tag, msg, e, *obj)
    }

    fun debug(tag: String, msg: String, e: Throwable? = null, vararg obj: Any?) {
        logger.debug(tag, msg, e, *obj)
    }

    fun info(tag: String, msg: String, e: Throwable? = null, vararg obj: Any?) {
        logger.info(tag, msg, e, *obj)
    }

    fun warn(tag: String, msg: String, e: Throwable? = null, vararg obj: Any?) {
        logger.warn(tag, msg, e, *obj)
    }

    fun error(tag: String, msg: String, e: Throwable? = null, vararg obj: Any?) {
        logger.error(tag, msg, e, *obj)
    }

    fun i(tag: String, msg: String) = info(tag, msg)

    fun e(tag: String, msg: String) = error(tag, msg)

    fun logWarn(tag: String, msg: String) = warn(tag, msg)

    fun logError(tag: String, msg: String) = error(tag, msg)

    companion object {
        @JvmStatic
        fun logWarn(logger: TrackLogger, tag: String, msg: String) = logger.warn(tag, msg)

        @JvmStatic
        fun logError(logger: TrackLogger, tag: String, msg: String) = logger.error(tag, msg)
    }
}
