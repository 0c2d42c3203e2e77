package com.heytap.nearx.cloudconfig.device

import android.os.Build

/**
 * What the server matches a product's configs against: the app (process, package, version), its
 * region and channel, the device (brand, ROM) and custom parameters.
 */
class MatchConditions(
    val processName: String,
    val regionCode: String,
    val packageName: String,
    val versionCode: Int,
    val brand: String,
    val channelId: String,
    val romVersion: String = "",
    val appVersion: Int = 0,
    val extras: MutableMap<String, String> = mutableMapOf(),
    val buildNumber: String = ""
) {
    val extraParams: Map<String, String>
        get() = extras

    fun toMap(): Map<String, String> = mapOf(
        "processName" to processName,
        "regionCode" to regionCode,
        "packageName" to packageName,
        "versionCode" to versionCode.toString(),
        "brand" to brand,
        "channelId" to channelId,
        "romVersion" to romVersion,
        "appVersion" to appVersion.toString()
    ) + extras

    override fun toString(): String = "MatchConditions${toMap()}"

    /** The conditions as sent with a check of the product at version [matchOpId]. */
    fun withMatchOpId(matchOpId: Int) = Request(matchOpId)

    inner class Request(val matchOpId: Int) {
        val packageName get() = this@MatchConditions.packageName
        val versionCode get() = this@MatchConditions.versionCode
        val buildNumber get() = this@MatchConditions.buildNumber
        val romVersion get() = this@MatchConditions.romVersion
        val channelId get() = this@MatchConditions.channelId
        val brand get() = this@MatchConditions.brand
        val regionCode get() = this@MatchConditions.regionCode
        val adg get() = appVersion
        val osVersion: String = Build.VERSION.RELEASE ?: ""
        val androidVersion: Int = Build.VERSION.SDK_INT
        val model: String = Build.MODEL ?: ""
        val map: Map<String, String> get() = extras
    }
}
