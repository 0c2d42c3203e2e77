/*
 * Contract for each route kind. LabRouter checks isAvailable and isPathValid before it calls
 * navigate or buildIntent.
 */
package com.heytap.lab.utils.router

import android.content.Intent

interface RouteHandler {

    // 是否可用
    fun isAvailable() : Boolean

    // 跳转路由是否合法
    fun isPathValid(path: String): Boolean

    // 跳转
    fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit)

    // 自定义返回Intent
    fun buildIntent(path: String, packageName: String): Intent?
}
