/*
 * Lists the regions the tracker can run in, each with its string value.
 */
package com.heytap.nearx.track

enum class AreaCode(val value: String) {
    /**
     * 中国
     */
    CN("AreaCode_CN"),
    /**
     * 欧洲
     */
    EU("AreaCode_EU"),
    SA("AreaCode_SA"),
    SEA("AreaCode_SEA")
}
