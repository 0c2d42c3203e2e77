package com.oplus.nearx.cloudconfig.util

object ClassUtils {

    /** Whether the class of this name is on the class path. */
    fun classExists(name: String): Boolean = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
