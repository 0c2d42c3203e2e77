package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.annotation.FieldOption

/**
 * The rule of one event of a module: its data level and its black list, a JSON object
 * {"eventBlackList": Boolean, "operationBlackList": "operator,..."}.
 */
data class EventConfig(
    @FieldOption(1) var eventType: String = "",
    @FieldOption(2) var eventId: String = "",
    @FieldOption(3) var eventLevel: Int = 1,
    @FieldOption(4) var blackListMsg: String? = null
)
