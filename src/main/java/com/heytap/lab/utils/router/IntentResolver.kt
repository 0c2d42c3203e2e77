/*
 * Makes an implicit intent explicit by querying the package manager for matching activities. It
 * copies the intent with its component set to the first match, or returns null when nothing
 * matches.
 */
package com.heytap.lab.utils.router

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import com.heytap.lab.BaseApp

internal object IntentResolver {
    fun resolveExplicit(implicitIntent: Intent): Intent? {
        val packageManager = BaseApp.INSTANCE.packageManager
        val resolveInfos = packageManager.queryIntentActivities(implicitIntent, 0)
        if (resolveInfos.size == 0) {
            Log.w(
                "SuggestionUtil",
                "getExplicitActivityIntent, resolveInfo is not compatibale, return null $implicitIntent"
            )
            return null
        }
        // The first entry is taken as is; no choice is offered when several apps match.
        val resolveInfo = resolveInfos[0]
        return Intent(implicitIntent).apply {
            component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
        }
    }
}
