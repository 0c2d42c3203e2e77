package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * The tracker's cloud settings (config TrackGlobalConfig); an unset (0 or empty) value means the
 * SDK's default. uploadHost and troubleMsg are JSON objects: hosts by channel or area, trouble
 * configs by health level.
 */
data class SDKConfig(
    var troubleMsg: String = "",
    var uploadHost: String = "",
    var uploadIntervalTime: Long = 0,
    var uploadIntervalCount: Int = 0,
    var clearNotCoreTimeout: Int = 0,
    var accountIntervalTime: Long = 0,
    var cwrTimeout: Long = 0,
    var expirationDate: Int = 0
)
