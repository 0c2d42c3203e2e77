/*
 * Answers connectivity questions from the system services and the global settings. Each call reads
 * the current state again.
 */
package com.heytap.lab.utils.device

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager

object NetworkUtils {

    /**
     * A missing connectivity service or no active network gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /**
     * When the setting is absent it reads as 0, meaning off.
     */
    fun isAirplaneModeOn(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    /**
     * Both an absent and an unknown SIM state count as no SIM, and a missing telephony service
     * also gives false.
     */
    fun hasSim(context: Context): Boolean {
        val manager = context.getSystemService(TelephonyManager::class.java) ?: return false
        return manager.simState != TelephonyManager.SIM_STATE_ABSENT
                && manager.simState != TelephonyManager.SIM_STATE_UNKNOWN
    }

    /** Mobile data switched on in the settings, yet off: no network is connected. */
    fun isMobileDataOff(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 1) != 0 && !isNetworkAvailable(context)
}
