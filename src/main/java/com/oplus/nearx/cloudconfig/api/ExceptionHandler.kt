package com.oplus.nearx.cloudconfig.api

/**
 * Receives the errors a CloudConfig meets.
 */
interface ExceptionHandler {

    fun reportError(msg: String, throwable: Throwable)
}
