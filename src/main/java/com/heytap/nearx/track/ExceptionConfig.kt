package com.heytap.nearx.track

import com.heytap.nearx.visulization_assist.BaseProperties

/**
 * Which crashes a module records, and what it adds to them.
 */
interface ExceptionConfig {
    fun accept(thread: Thread, throwable: Throwable): Boolean
    fun getKvProperties(): BaseProperties?
    fun getModuleVersion(): String
}
