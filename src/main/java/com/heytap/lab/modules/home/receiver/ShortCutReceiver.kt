/*
 * Builds a PendingIntent that sends a fixed action straight to this receiver, and when that action
 * arrives shows the shortcut_exists toast and calls DesktopUtils.dispatchChanges(). The action
 * string in createPinnedIntent and in onReceive must stay identical, or the broadcast is ignored.
 */
package com.heytap.lab.modules.home.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.heytap.lab.R
import com.heytap.lab.utils.DesktopUtils
import com.heytap.lab.utils.SdkVersion
import com.heytap.lab.utils.extensions.showToastResourceWithContext

class ShortCutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, and putting the literal on the left keeps the check
        // null-safe.
        if ("com.heytap.lab.PINNED_BROADCAST" == intent.action) {
            showToastResourceWithContext(resId = R.string.shortcut_exists)
            DesktopUtils.dispatchChanges()
        }
    }


    companion object {

        fun createPinnedIntent(context: Context): PendingIntent {
            // FLAG_IMMUTABLE is only added on Android 12 and above
            var reflexFlag =
                if (SdkVersion.isAtLeastS()) PendingIntent.FLAG_IMMUTABLE else 0
            // With request code 0 and the same action and component, every call matches one
            // PendingIntent, and FLAG_UPDATE_CURRENT keeps it while replacing its extras.
            reflexFlag = reflexFlag or PendingIntent.FLAG_UPDATE_CURRENT
            return PendingIntent.getBroadcast(
                context,
                0,
                Intent("com.heytap.lab.PINNED_BROADCAST")
                    .setComponent(ComponentName(context, ShortCutReceiver::class.java)),
                reflexFlag
            )
        }
    }
}
