/*
 * Collects device and app facts for card requests. Each default value is evaluated again every
 * time an instance is built, so a new instance reads the current system properties, build, OTA and
 * app values.
 */
package com.heytap.lab.modules.home.bean

import android.os.Build
import com.garberex.appcompat.util.OsVersionUtil
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.utils.AppInfoUtils
import com.heytap.lab.utils.OtaHelper
import com.heytap.lab.utils.device.SystemPropertiesProxy
import java.util.Locale

/**
 * saleType is 1 when LabConfig.isDebug is true and 0 otherwise; brand is lowercased with the
 * default locale; upgradeOSVersion is passed through stripInvalidChars.
 */
data class RequestCondition(
    val saleType: Int =
        if (LabConfig.isDebug) 1 else 0,
    val saleArea: String = SystemPropertiesProxy.instance.regionMark,
    val brand: String = Build.MANUFACTURER.toLowerCase(Locale.getDefault()),
    val labVersion: String = AppInfoUtils.getAppVersionName(BaseApp.INSTANCE),
    var upgradeOSVersion: String = AppInfoUtils.stripInvalidChars(OtaHelper.getNewVersion()),
    var androidVersionCode: Int = Build.VERSION.SDK_INT,
    var colorOsCode: Int = OsVersionUtil.getOSVersionCode()
)
