/*
 * Starts an activity by class name in the given package, or uses the package's launch intent when
 * the path is blank. Either way it sets ACTION_VIEW and NEW_TASK.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent
import android.util.Log

internal class NativeRouter(private val applicationContext: Context) : RouteHandler {
    companion object {
        const val TAG = "NativeRouter"
    }

    override fun isAvailable() = true

    override fun isPathValid(path: String): Boolean {
        return path.isNotBlank()
    }

    override fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit) {
        try {
            callback(InstantRouter.startActivitySafe(applicationContext, buildIntent(path, packageName)))
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            callback(false)
        }
    }

    override fun buildIntent(path: String, packageName: String): Intent? {
        val intent = if (path.isBlank()) {
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // buildIntent then returns null.
            applicationContext.packageManager.getLaunchIntentForPackage(packageName)
        } else {
            Intent().setClassName(packageName, path)
        }
        return intent?.apply {
            action = Intent.ACTION_VIEW
            InstantRouter.applyOapsParams(this, packageName, path)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
