/*
 * Keeps callbacks in two concurrent maps keyed by an int handle, so a caller can store a callback,
 * pass only the handle along, and later take the callback back out. The handle is the callback's
 * hash code plus a random offset below 10000. A null callback is not stored and yields -1.
 */
package com.heytap.nearx.track.internal.storage.db

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

internal class CallbackRegistry {
    private val actionCallbacks = ConcurrentHashMap<Int, (() -> Unit)>()
    private val consumerCallbacks = ConcurrentHashMap<Int, ((Any?) -> Unit)>()
    /**
     * Fixed seed, so every registry produces the same sequence of offsets.
     */
    private val random = Random(23)
    fun addAction(callback: (() -> Unit)?): Int {
        var hashCode = -1
        if (callback != null) {
            // Example: a hash code of 500 and an offset of 42 give the handle 542.
            hashCode = callback.hashCode() + random.nextInt(10000)
            actionCallbacks[hashCode] = callback
        }
        return hashCode
    }

    /**
     * Returns the stored callback and drops it, so a handle resolves once; an unknown handle gives
     * null.
     */
    fun removeAction(hashCode: Int): (() -> Unit)? {
        val callback = actionCallbacks[hashCode]
        if (callback != null) {
            actionCallbacks.remove(hashCode)
        }
        return callback
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> addConsumer(callback: ((T) -> Unit)?): Int {
        var hashCode = -1
        if (callback != null) {
            hashCode = callback.hashCode() + random.nextInt(10000)
            consumerCallbacks[hashCode] = callback as ((Any?) -> Unit)
        }
        return hashCode
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> removeConsumer(hashCode: Int): ((T) -> Unit)? {
        val callback = consumerCallbacks[hashCode]
        if (callback != null) {
            consumerCallbacks.remove(hashCode)
        }
        return callback as ((T) -> Unit)?
    }
}
