package com.heytap.lab.utils

import com.heytap.nearx.track.internal.device.TrackLogger

/**
 * What the app hands to the SDKs it starts: its logger, which takes the tracking SDK's log lines
 * into the app's log (OLabLogger, under its log switch).
 */
object AppInfoHolder {

    private val logger = object : TrackLogger.LogHook {
        override fun onDebug(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean {
            OLabLogger.debug(tag, format, error)
            return true
        }

        override fun onInfo(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
            OLabLogger.info(tag, format, e)
            return true
        }

        override fun onWarn(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
            OLabLogger.warn(tag, format, e)
            return true
        }

        override fun onError(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
            OLabLogger.logError(tag, format, e)
            return true
        }
    }

    fun getLogger(): TrackLogger.LogHook = logger
}
