/*
 * Creates the value once on the first get() via double-checked locking; the volatile field lets
 * later reads skip the synchronized block.
 */
package com.heytap.lab.utils

open class LazyValue<T>(private val creator:() -> T){
    @Volatile
    private var instance: T? = null

    fun get(): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator()
                instance = created
                created
            }
        }
    }
}
