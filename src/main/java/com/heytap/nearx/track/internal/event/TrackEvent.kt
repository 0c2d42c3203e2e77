package com.heytap.nearx.track.internal.event

import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.cloudctrl.DataLevel
import java.util.UUID

/**
 * @Description       事件对象
 */
data class TrackEvent constructor(
    val eventType: String,
    val eventId: String,
    val eventTime: Long,
    //事件对象详细信息
    val eventInfo: String,
    //事件次数
    val eventCount: Long = 1L,
    //会话id
    val sessionId: String = GlobalConfig.getSessionId(),
    //事件等级
    var eventLevel: DataLevel = DataLevel.CORE_DATA,
    //唯一id，默认随机生成uuid
    val sequenceId: String = UUID.randomUUID().toString()
)
