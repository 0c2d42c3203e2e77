/*
 * Functional interface with one method that takes no arguments and returns nothing.
 */
package com.heytap.lab.ringtone.callback

/**
 * @description 空回调接口
 */
fun interface VoidCallback {
    fun onAction()
}
