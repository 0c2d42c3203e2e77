/*
 * Holds the values that identify one app build and combines them with a product id from the caller
 * to make a BuildKey. Equality and hashing use the five constructor values.
 */
package com.oplus.nearx.cloudconfig.build

import java.util.concurrent.ConcurrentHashMap

class ApkBuildInfo(

    val channelId: String = "0",

    /**
     * 构建号,默认是 0
     */
    val buildNo: String = "0",

    /**
     * 用户的国家或地区
     */
    val region: String = "",

    val adg: Int = 0,

    /**
     * 自定义参数
     */
    val customParams: Map<String, String> = ConcurrentHashMap()
) {
    private var productId: String = ""

    constructor(channelId: String, buildNo: String, region: String) :
            this(channelId, buildNo, region, 0, ConcurrentHashMap())

    /**
     * adg is passed on as text, so adg 12 becomes "12". customParams is handed over as the same
     * map reference.
     */
    fun toBuildKey(productId: String): BuildKey {
        return BuildKey(productId, channelId, buildNo, region, adg.toString(), customParams)
    }

    /**
     * customParams is compared by its entries, so a ConcurrentHashMap and any other map with the
     * same entries count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApkBuildInfo) return false
        return channelId == other.channelId &&
                buildNo == other.buildNo &&
                region == other.region &&
                adg == other.adg &&
                customParams == other.customParams
    }

    /**
     * Mixes the same five values as equals, in the same order, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + buildNo.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + adg.hashCode()
        result = 31 * result + customParams.hashCode()
        return result
    }

    override fun toString(): String {
        return "ApkBuildInfo(channelId=$channelId, buildNo=$buildNo, region=$region, adg=$adg, customParams=$customParams)"
    }


}
