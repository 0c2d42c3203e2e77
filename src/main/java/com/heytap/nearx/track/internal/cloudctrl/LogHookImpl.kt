/*
 * Forwards each level of the cloud config TapLogger hook to the same level of trackLogger. The
 * tag, format, throwable and arguments are passed through unchanged.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.log.TapLogger
import com.heytap.nearx.track.internal.util.trackLogger

/**
 * Sends cloud config's logs to the tracker's logger, with its level and hook.
 */
class LogHookImpl : TapLogger.LogHook {

    override fun onDebug(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean {
        // The vararg array is spread again, so trackLogger receives the individual arguments
        // rather than one array.
        trackLogger.debug(tag, format, error, *obj)
        // Returns true after forwarding, as every level here does.
        return true
    }

    override fun onInfo(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        trackLogger.info(tag, format, e, *args)
        return true
    }

    override fun onWarn(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        trackLogger.warn(tag, format, e, *args)
        return true
    }

    override fun onError(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        trackLogger.error(tag, format, e, *args)
        return true
    }
}
