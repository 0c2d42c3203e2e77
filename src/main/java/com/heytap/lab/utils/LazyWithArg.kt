/*
 * Double-checked lazy holder whose creator takes an argument; only the first get(data) that builds
 * the value uses its data, and later arguments are ignored.
 */
package com.heytap.lab.utils

open class LazyWithArg<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    fun get(data: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(data)
                instance = created
                created
            }
        }
    }
}
