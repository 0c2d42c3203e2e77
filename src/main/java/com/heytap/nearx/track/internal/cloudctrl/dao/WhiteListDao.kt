package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * A module's white list (config BUSINESS_<moduleId>_WHITE), served by cloud config.
 */
interface WhiteListDao
