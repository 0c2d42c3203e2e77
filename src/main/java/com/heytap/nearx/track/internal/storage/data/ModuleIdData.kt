package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbField

/**
 * A module that has recorded events, with when it was first and last seen.
 */
data class ModuleIdData(
    var _id: Long = 0,
    @DbField("module_id") var moduleId: Long = 0,
    @DbField("create_time") var createTime: Long = 0,
    @DbField("update_time") var updateTime: Long = 0
)
