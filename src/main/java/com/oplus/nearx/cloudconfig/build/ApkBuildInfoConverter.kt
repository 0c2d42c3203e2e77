package com.oplus.nearx.cloudconfig.build

import android.content.Context
import com.oplus.log.Logger
import com.oplus.nearx.cloudconfig.area.ProcessNameResolver

fun ApkBuildInfo.buildCustomParams(context: Context, logger: Logger): CloudConfig {
    val appInfo = AppInfo(context)
    val processName = ProcessNameResolver.getProcessName(context).orEmpty()

    return CloudConfig(
        processName = processName,
        packageName = appInfo.packageName,
        appVersion = appInfo.versionCode,
        buildNumber = this.buildNo,
        adg = this.adg % 10000,
        channelID = this.channelId,
        region = this.region.trim().toUpperCase(),
        osVersion = appInfo.romVersion,
        customParams = this.customParams.toMutableMap()
    ).apply {
        // Holds the application context rather than the caller's.
        this.context = context.applicationContext
    }
}
