/*
 * Key that joins a product id to the build values of an ApkBuildInfo. Every value is held as a
 * string except the custom parameter map. Equality and hashing cover all six fields, so two keys
 * made from equal build info and the same product id compare equal and hash alike.
 */
package com.oplus.nearx.cloudconfig.build

/**
 * The unique key to identify the version
 */
class BuildKey(
    private val productId: String,

    private val channelId: String,

    /**
     * 构建号
     */
    private val buildNo: String,

    /**
     * 地区
     */
    private val region: String,

    private val adg: String,

    private val customParams: Map<String, String>
) {
    /**
     * customParams compares by its entries, not by map type or identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BuildKey) return false
        return productId == other.productId &&
                channelId == other.channelId &&
                buildNo == other.buildNo &&
                region == other.region &&
                adg == other.adg &&
                customParams == other.customParams
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + channelId.hashCode()
        result = 31 * result + buildNo.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + adg.hashCode()
        result = 31 * result + customParams.hashCode()
        return result
    }

    override fun toString(): String {
        return "BuildKey(productId=$productId, channelId=$channelId, buildNo=$buildNo, region=$region, adg=$adg, customParams=$customParams)"
    }
}
