package com.heytap.lab.utils.device

import com.heytap.lab.utils.OLabLogger

/**
 * The vendor system's control-center hook, told which app the lab opens; this host has no such
 * service, so the call is only logged.
 */
object ActivityManagerProxy {

    val instance: ActivityManagerProxy get() = this

    fun handleControlCenterApp(packageName: String, uid: Int) {
        OLabLogger.warn("ActivityManagerProxy", "handleControlCenterApp $packageName $uid")
    }
}
