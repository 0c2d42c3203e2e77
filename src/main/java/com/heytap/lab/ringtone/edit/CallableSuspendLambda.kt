/*
 * Wraps a Callable so that run() returns its call() result.
 */
package com.heytap.lab.ringtone.edit

import java.util.concurrent.Callable

internal class CallableSuspendLambda(
    private val callable: Callable<*>
) {
    fun run(): Any? {
        return callable.call()
    }
}
