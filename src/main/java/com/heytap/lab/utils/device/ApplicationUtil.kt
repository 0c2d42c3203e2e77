package com.heytap.lab.utils.device

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

object ApplicationUtil {

    val instance: ApplicationUtil get() = this

    /**
     * True on the vendor OS builds whose system apps live under com.oplus.* instead of
     * com.oppo.* / com.coloros.*; they carry the build property ro.build.version.oplusrom.
     */
    fun isValbeRen(): Boolean = SystemPropertiesProxy.get("ro.build.version.oplusrom").isNotEmpty()

    fun isAtMostAndroidQ(): Boolean = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q

    fun canResolveIntent(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    fun isPackageInstalled(packageName: String, context: Context): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isPackageEnabled(packageName: String, context: Context): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** An intent for the action, or null when no activity takes it. */
    fun getIntentForAction(context: Context, action: String): Intent? =
        Intent(action).takeIf { canResolveIntent(context, it) }
}
