/*
 * Each named getter goes through one reflective lookup or through Build, and reads the value again
 * on every access; nothing is cached.
 */
package com.heytap.lab.utils.device

import android.os.Build

/**
 * The device's build and region properties, read from the system properties; a missing one reads
 * as "".
 */
object SystemPropertiesProxy {

    val instance: SystemPropertiesProxy get() = this

    /**
     * model and romVersion come from Build, not from the property lookup.
     */
    val model: String get() = Build.MODEL
    val otaVersion: String get() = get("ro.build.version.ota")
    val romVersion: String get() = Build.DISPLAY
    val romVersionName: String get() = get("ro.build.version.opporom")
    val region: String get() = get("persist.sys.oppo.region")
    val operator: String get() = get("ro.oppo.operator")
    val regionMark: String get() = get("ro.oppo.regionmark")
    val channel: String get() = get("ro.oppo.channel")

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection with an empty default. A
     * null result or any exception, such as the class or method being absent, also ends in the
     * empty string.
     */
    fun get(key: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, "") as String? ?: ""
    } catch (e: Exception) {
        ""
    }
}
