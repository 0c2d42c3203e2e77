package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * A module's white list (config BUSINESS_<moduleId>_WHITE).
 */
class WhiteListEntity
