package com.oplus.nearx.cloudconfig.area

import com.oplus.log.Logger

object AreaLogger {

    /**
     * Null until setLogger is called, so every method below is a silent no-op until then; a later
     * call replaces it.
     */
    private var logger: Logger? = null

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    fun error(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.e(tag, format, e, obj)
    }

    fun warn(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.w(tag, format, e, obj)
    }

    fun debug(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.d(tag, format, throwable, obj)
    }

    fun info(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.i(tag, format, throwable, obj)
    }

    fun verbose(tag: String, format: String, e: Throwable? = null, vararg obj: Any?) {
        logger?.v(tag, format, e, obj)
    }
}
