/*
 * Routes deep links by parsing the path as a URI and opening it with ACTION_VIEW. isPathValid
 * accepts the path only if an activity can handle it; navigate then builds the intent and hands it
 * to InstantRouter.startDeeplink.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.heytap.lab.utils.OLabLogger

internal class DeepLinkRouter(private val applicationContext: Context) : RouteHandler {

    override fun isAvailable() = true

    override fun isPathValid(path: String): Boolean {
        // A path that fails to parse yields false rather than an exception.
        val uri = path.toUri()
        return uri?.let {
            canResolveUri(applicationContext, it)
        } ?: false
    }

    override fun navigate(path: String, packageName: String, callback: (Boolean) -> Unit) {
        callback(InstantRouter.startDeeplink(applicationContext, buildIntent(path, packageName)))
    }

    override fun buildIntent(path: String, packageName: String): Intent? {
        // A blank path produces no intent. Otherwise a non-blank package restricts which app may
        // handle the link, and CLEAR_TOP is added alongside NEW_TASK.
        return if(path.isBlank()) null else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
            if (packageName.isNotBlank()) {
                intent.setPackage(packageName)
            }
            InstantRouter.applyOapsParams(intent, packageName, path)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
    }

    private fun canResolveUri(context: Context, uri: Uri): Boolean {
        return try {
            val action = IntentResolver.resolveExplicit(Intent(Intent.ACTION_VIEW, uri))
            // Both checks must pass: a first match from IntentResolver and a non-null
            // resolveActivity. Any exception during the lookup counts as unresolvable.
            val result = action != null && (action.resolveActivity(context.packageManager) != null)
            OLabLogger.warn("Utils", "checkUri uri:$uri result:$result")
            result
        } catch (e: Exception) {
            OLabLogger.error("checkUri", e.toString())
            false
        }
    }
}
