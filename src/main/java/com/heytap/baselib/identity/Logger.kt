/*
 * Gives one logging entry point: a throwable plus an optional tag and message.
 */
package com.heytap.baselib.identity

object Logger {
    fun log(tag: String = "TLog", msg: String = "", t: Throwable) {
    }
}
