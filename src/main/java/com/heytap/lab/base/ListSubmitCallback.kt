/*
 * Adapts a Kotlin lambda to Runnable for use as the differ's commit callback.
 */
package com.heytap.lab.base

internal class ListSubmitCallback(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
