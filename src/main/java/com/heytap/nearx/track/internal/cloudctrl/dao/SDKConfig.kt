package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.annotation.FieldOption

/**
 * The tracker's cloud settings (config TrackGlobalConfig); an unset (0 or empty) value means the
 * SDK's default. uploadHost and troubleMsg are JSON objects: hosts by channel or area, trouble
 * configs by health level. Each comes from the config's column of its priority (data1, ...).
 */
data class SDKConfig(
    @FieldOption(priority = 1) var troubleMsg: String = "",
    @FieldOption(priority = 2) var uploadHost: String = "",
    @FieldOption(priority = 3) var uploadIntervalTime: Long = 0,
    @FieldOption(priority = 4) var uploadIntervalCount: Int = 0,
    @FieldOption(priority = 5) var clearNotCoreTimeout: Int = 0,
    @FieldOption(priority = 6) var accountIntervalTime: Long = 0,
    @FieldOption(priority = 7) var cwrTimeout: Long = 0,
    @FieldOption(priority = 8) var expirationDate: Int = 0
)
