package com.heytap.nearx.track

import com.heytap.nearx.visulization_assist.ScreenProperties

/**
 * Picks the crashes that belong to a module.
 */
interface ExceptionFilter {
    fun filter(thread: Thread?, throwable: Throwable?): Boolean
    fun getModuleVersion(): String
    fun getScreenProperties(): ScreenProperties?
}
