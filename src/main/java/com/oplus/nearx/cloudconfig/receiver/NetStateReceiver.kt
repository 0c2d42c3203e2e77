package com.oplus.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil
import com.oplus.nearx.cloudconfig.CloudConfig

/**
 * Checks for updates again when the network comes back after a failed check: 10 s after a
 * connectivity change, on Wi-Fi when a Wi-Fi-only config waits (retry type 1), on any network
 * otherwise (0).
 */
object NetStateReceiver {

    fun register(context: Context, cloudConfig: CloudConfig, dirConfig: DirConfig) {
        context.registerReceiver(object : BroadcastReceiver() {
            private var delayPending = false

            override fun onReceive(context: Context, intent: Intent) {
                if (delayPending) return
                delayPending = true
                Handler(Looper.getMainLooper()).postDelayed({
                    delayPending = false
                    val networkType = NetworkStateUtil.getNetworkType(context)
                    when (dirConfig.networkUpdateType()) {
                        1 -> if (networkType == "WIFI") cloudConfig.checkUpdate(true)
                        0 -> if (networkType != "UNKNOWN") cloudConfig.checkUpdate(true)
                    }
                }, 10 * 1000L)
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
