package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbField

/**
 * A module's own settings: its upload url, and the extra head and event fields it sends.
 */
data class ModuleConfig(
    var _id: Long = 0,
    @DbField("module_id") var moduleId: Long = 0,
    @DbField("url") var url: String? = null,
    @DbField("head_property") var headProperty: String? = null,
    @DbField("event_property") var eventProperty: String? = null,
    @DbField("channel") var channel: String? = null
)
