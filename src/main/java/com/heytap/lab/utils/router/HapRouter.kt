/*
 * Handles hap-scheme paths with a non-blank authority, offered only while
 * InstantRouter.isInstantInstalled is true. navigate passes the path to startInstant together with
 * a failure runnable and a success runnable.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent

internal class HapRouter(private val context: Context) : RouteHandler {

    override fun isAvailable() = InstantRouter.isInstantInstalled(context)

    override fun isPathValid(path: String): Boolean {
        val uri = path.toUri()
        val hapUri = uri?.checkHapScheme()
        return hapUri?.authority?.isNotBlank() == true
    }

    override fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit) {
        // If startInstant returns false, the callback receives false right away; otherwise
        // reporting is left to the two runnables.
        if (!InstantRouter.startInstant(context, path, Runnable { callback(false) }, Runnable { callback(true) })) callback(false)
    }

    override fun buildIntent(path: String, packageName: String): Intent? = null
}
