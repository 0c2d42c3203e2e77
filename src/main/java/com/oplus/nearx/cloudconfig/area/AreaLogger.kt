/*
 * Forwards log calls to a TapLogger set through setLogger, and drops every call silently until one
 * is set. verbose writes at debug level.
 */
package com.oplus.nearx.cloudconfig.area

import com.heytap.log.TapLogger as Logger

object AreaLogger {

    /**
     * Null until setLogger runs; each later call replaces it.
     */
    private var logger: Logger? = null

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    fun error(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.error(tag, format, e, *obj)
    }

    fun warn(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.warn(tag, format, e, *obj)
    }

    fun debug(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.debug(tag, format, throwable, *obj)
    }

    fun info(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.info(tag, format, throwable, *obj)
    }

    fun verbose(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.debug(tag, format, e, *obj)
    }
}
