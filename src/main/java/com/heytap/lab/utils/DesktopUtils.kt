/*
 * Wraps the launcher shortcut APIs for pinning, updating and finding shortcuts, opening the
 * launcher's shortcut settings and reading whether this package may create shortcuts. Listeners
 * added through addListener are called once, on the next dispatchChanges, and then dropped.
 */
package com.heytap.lab.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.provider.Settings
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.heytap.lab.BaseApp
import com.heytap.lab.modules.home.receiver.ShortCutReceiver
import com.heytap.lab.utils.device.ApplicationUtil

object DesktopUtils {

    private val listeners = mutableListOf<ShortcutCallback>()

    interface ShortcutCallback {
        fun onChanged()
    }

    fun addListener(listener: ShortcutCallback?) {
        // At most five listeners wait at once; extra ones and nulls are ignored.
        if (listener != null && listeners.size < 5) {
            listeners.add(listener)
        }
    }

    fun dispatchChanges() {
        // Iterating a copy lets callbacks add listeners safely. Only the notified listeners are
        // removed, so any added meanwhile wait for the next call.
        val temp = listeners.toMutableList()
        temp.forEach { it.onChanged() }
        listeners.removeAll(temp)
    }

    fun addShortcut(context: Context, shortcutInfo: ShortcutInfoCompat) {
        // Skipped when pinning isn't supported; failures in the request are only logged.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            try {
                ShortcutManagerCompat.requestPinShortcut(
                    context,
                    shortcutInfo,
                    ShortCutReceiver.createPinnedIntent(context).intentSender
                )
            } catch (throwable: Throwable) {
                OLabLogger.error("DesktopUtils", "addShortcut failed :$throwable")
            }
        }
    }

    fun updateShortcutIntents(ids: List<String>, intent: Intent?): Boolean {
        // A null intent or a missing ShortcutManager gives false. Otherwise each id is rebuilt
        // with only the new intent, and the system's update result is returned.
        return intent?.let {
            val shortcutManager = BaseApp.INSTANCE.getSystemService(ShortcutManager::class.java)
            shortcutManager?.updateShortcuts(
                ids.map {
                    ShortcutInfo.Builder(BaseApp.INSTANCE, it).setIntent(intent).build()
                }
            ) ?: false
        } ?: false
    }

    fun updateShortcut(context: Context, shortcutInfo: ShortcutInfoCompat) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.updateShortcuts(context, mutableListOf(shortcutInfo))
        }
    }

    fun openShortcutSettings(context: Context) {
        try {
            context.startActivity(Intent("coloros.intent.action.launcher.SHORTCUT_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (throwable: Throwable) {
            OLabLogger.error("openShortcutPermissionSettingsActivity", throwable.message.toString())
        }
    }

    fun hasShortcutPermission(context: Context): Boolean {
        // When isAtMostAndroidQ is false, the permission is treated as granted.
        if (!ApplicationUtil.isAtMostAndroidQ()) {
            return true
        }
        // Stays false if the setting is absent or reading it fails.
        var hasPermission = false
        try {
            Settings.Secure.getString(
                context.contentResolver,
                "launcher_shortcut_permission_settings"
            )?.let {
                // Strips braces, splits on slashes, keeps entries naming this package and tests
                // the text after the first comma of the list's string. For com.x and
                // {com.y,0/com.x,1} that gives [com.x,1], then 1], so true; no match gives [],
                // which has no comma, so false.
                hasPermission = it
                    .replace("{", "")
                    .replace("}", "")
                    .split("/")
                    .filter { item ->
                        item.contains(context.packageName)
                    }
                    .toString().let { getStr ->
                        val index = getStr.indexOf(",")
                        if (-1 != index) {
                            getStr.substring(index + 1).trim().startsWith("1")
                        } else {
                            false
                        }
                    }
            }
        } catch (throwable: Throwable) {
            OLabLogger.error("hasShortcutPermission", throwable.message.toString())
        }

        return hasPermission
    }

    fun hasPinnedShortcut(context: Context, id: String): Boolean {
        // A missing ShortcutManager counts as not pinned.
        context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts?.forEach {
            if (it.id == id) return true
        }
        return false
    }
}
