package com.heytap.nearx.track.internal.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * The device's network access, from the active network.
 */
object AccessHelper {

    @Suppress("DEPRECATION")
    private fun activeNetwork(context: Context): NetworkInfo? = try {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
    } catch (e: Exception) {
        null
    }

    /**
     * "WIFI", "MOBILE" or another network type name; "UNKNOWN" without a connection.
     */
    @Suppress("DEPRECATION")
    fun getAccess(context: Context): String =
        activeNetwork(context)?.takeIf { it.isConnected }?.typeName?.uppercase() ?: "UNKNOWN"

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    @Suppress("DEPRECATION")
    fun isWifiAvailable(context: Context): Boolean =
        activeNetwork(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
}
