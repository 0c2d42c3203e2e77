/*
 * Accepts only http or https URLs with a non-blank authority and opens them through
 * InstantRouter.openWebView, passing its result to the callback. It builds no intent, so
 * LabRouter.resolveIntent returns null for h5 routes.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent
import android.util.Log

internal class H5Router(private val applicationContext: Context) : RouteHandler {
    companion object {
        const val TAG = "H5Router"
    }

    override fun isAvailable() = true

    override fun isPathValid(path: String): Boolean {
        val uri = path.toUri()
        val httpUri = uri?.checkHttpScheme()
        return httpUri?.authority?.isNotBlank() == true
    }

    override fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit) {
        Log.i(TAG, "H5Router go $path")
        callback(InstantRouter.openWebView(applicationContext, path))
    }

    override fun buildIntent(path: String, packageName: String): Intent? = null

}
