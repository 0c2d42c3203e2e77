package com.heytap.nearx.track.internal.device

import android.content.Context
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil

/**
 * The device's network access, from the active network, as cloud config reads it.
 */
object AccessHelper {

    /**
     * "WIFI", "MOBILE" or another network type name; "UNKNOWN" without a connection.
     */
    fun getAccess(context: Context): String = NetworkStateUtil.getNetworkType(context)

    fun isNetworkAvailable(context: Context): Boolean = getAccess(context) != "UNKNOWN"

    fun isWifiAvailable(context: Context): Boolean = getAccess(context) == "WIFI"
}
