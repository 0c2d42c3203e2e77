package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.annotation.FieldOption

/**
 * The tracker's cloud settings (config TrackGlobalConfig); an unset (0 or empty) value means the
 * SDK's default. uploadHost and troubleMsg are JSON objects: hosts by channel or area, trouble
 * configs by health level. Column dataN of the config holds the field of priority N.
 */
data class SDKConfig(
    @FieldOption(1) var troubleMsg: String = "",
    @FieldOption(2) var uploadHost: String = "",
    @FieldOption(3) var uploadIntervalTime: Long = 0,
    @FieldOption(4) var uploadIntervalCount: Int = 0,
    @FieldOption(5) var clearNotCoreTimeout: Int = 0,
    @FieldOption(6) var accountIntervalTime: Long = 0,
    @FieldOption(7) var cwrTimeout: Long = 0,
    @FieldOption(8) var expirationDate: Int = 0
)
