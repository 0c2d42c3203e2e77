/*
 * Sink for error messages paired with the Throwable that caused them.
 */
package com.heytap.nearx.cloudconfig.api

/**
 * error logger
 */
interface ErrorLogger {

    fun log(message: String, t: Throwable)

}
