/*
 * Flags a click that arrives 1 to 499 ms after the last accepted click. Only accepted clicks
 * update lastClickTime, so clicks 300 and 600 ms after one give true, then false.
 */
package com.heytap.lab.utils

/**
 * 双击处理的工具类。
 *
 */
internal object DoubleClickGuard {
    private var lastClickTime: Long = 0

    fun isDoubleClick(): Boolean {
        val curTime = System.currentTimeMillis()

        //防抖间隔
        val debounceInterval: Long = 500
        val interval = curTime - lastClickTime
        if (interval >= MIN_INTERVAL && interval < debounceInterval) {
            return true
        } else {
            lastClickTime = curTime
            return false
        }
    }

    private const val MIN_INTERVAL: Long = 1
}
