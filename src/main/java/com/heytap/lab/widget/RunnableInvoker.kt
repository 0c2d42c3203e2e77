/*
 * Wraps a Kotlin lambda as a Runnable that calls it on each run().
 */
package com.heytap.lab.widget

class RunnableInvoker (private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
