package com.heytap.lab.utils

import android.content.Context

/**
 * Holds one instance made from a Context by creator, made on the first getInstance.
 */
open class SingletonHolder<out T>(private val creator: (Context) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(context: Context): T = instance ?: synchronized(this) {
        instance ?: creator(context).also { instance = it }
    }
}
