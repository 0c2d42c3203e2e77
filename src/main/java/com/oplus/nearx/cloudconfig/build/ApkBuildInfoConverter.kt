/*
 * Gathers this build's values with the running app's package, version, ROM and process details
 * into one match-conditions object.
 */
package com.oplus.nearx.cloudconfig.build

import android.content.Context
import android.os.Build
import com.heytap.log.TapLogger as Logger
import com.heytap.nearx.cloudconfig.device.MatchConditions as CloudConfig
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil as AppInfo
import com.oplus.nearx.cloudconfig.area.ProcessNameResolver

fun ApkBuildInfo.buildCustomParams(context: Context, logger: Logger): CloudConfig {
    val appInfo = AppInfo(context)
    val processName = ProcessNameResolver.getProcessName(context).orEmpty()

    return CloudConfig(
        processName = processName,
        packageName = appInfo.packageName,
        versionCode = appInfo.versionCode,
        buildNumber = this.buildNo,
        appVersion = this.adg % 10000,
        channelId = this.channelId,
        regionCode = this.region.trim().uppercase(),
        romVersion = appInfo.romVersion,
        brand = Build.BRAND ?: "",
        extras = this.customParams.toMutableMap()
    )
}
