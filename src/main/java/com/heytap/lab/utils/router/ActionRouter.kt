/*
 * Routes paths that name an intent action. buildIntent turns the action plus its query into an
 * intent and pins it to one matching activity; navigate starts that intent and passes the outcome
 * to the callback.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class ActionRouter(private val applicationContext: Context) : RouteHandler {
    override fun isAvailable(): Boolean {
        return true
    }

    override fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit) {
        callback(InstantRouter.startActivitySafe(applicationContext, buildIntent(path, packageName)))
    }

    override fun buildIntent(path: String, packageName: String): Intent? {
        val action = InstantRouter.stripQuery(path)
        val params = InstantRouter.parseQuery(InstantRouter.getQueryString(path))
        val intent = Intent(action)
        if (packageName.isNotBlank()) {
            intent.setPackage(packageName)
        }
        if (params.containsKey("DataType")) {
            val split = params["DataType"]?.split("#")
            if (split?.size == 2) {
                intent.setDataAndType(Uri.parse(split[0]), split[1])
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        // A null here means no activity matches the intent, and buildIntent then returns null
        // without applying the extra parameters or flags.
        val intentParserUtil = IntentResolver.resolveExplicit(intent)
        return intentParserUtil?.apply {
            InstantRouter.applyOapsParams(this, packageName, path)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    }

    override fun isPathValid(path: String): Boolean {
        return path.isNotBlank()
    }

}
