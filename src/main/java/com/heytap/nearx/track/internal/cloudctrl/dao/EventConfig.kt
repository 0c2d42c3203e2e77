package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * The rule of one event of a module: its data level and its black list, a JSON object
 * {"eventBlackList": Boolean, "operationBlackList": "operator,..."}.
 */
data class EventConfig(
    var eventType: String = "",
    var eventId: String = "",
    var eventLevel: Int = 1,
    var blackListMsg: String? = null
)
