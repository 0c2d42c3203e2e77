/*
 * Receives errors; Observable forwards upstream errors only to subscribers that implement it.
 */
package com.heytap.nearx.cloudconfig.observable

interface ErrorListener {
    fun onError(e: Throwable)
}
