/*
 * Reads the app's package name, version code and ROM build string once, when constructed. A static
 * lookup separately reports the current network type from the ConnectivityManager's active network
 * info.
 */
package com.heytap.nearx.cloudconfig.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

/**
 * The app's package, version code and ROM version, and the device's network type.
 */
class NetworkStateUtil(context: Context) {

    val packageName: String = context.packageName

    @Suppress("DEPRECATION")
    val versionCode: Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        0
    }

    /**
     * An absent Build.DISPLAY becomes an empty string, so the property is never null.
     */
    val romVersion: String = Build.DISPLAY ?: ""

    companion object {
        /** "WIFI", "MOBILE", another transport's name, or "UNKNOWN" without a connection. */
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): String {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Reading the active network can throw SecurityException without the network-state
            // permission. That case is treated as no connection and gives "UNKNOWN".
            val info = try {
                manager?.activeNetworkInfo
            } catch (e: SecurityException) {
                null
            }
            if (info == null || !info.isConnected) return "UNKNOWN"
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                else -> info.typeName?.uppercase() ?: "UNKNOWN"
            }
        }
    }
}
