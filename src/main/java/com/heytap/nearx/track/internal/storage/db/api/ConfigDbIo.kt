package com.heytap.nearx.track.internal.storage.db.api

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

/**
 * The common config store (track_db_common): each module's config and the ids of the modules that
 * have recorded events. Results arrive through the callbacks.
 */
interface ConfigDbIo {

    fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?)

    fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?)

    fun insertOrUpdateModuleIdData(idData: ModuleIdData, callback: (() -> Unit)? = null)

    fun queryModuleIds(callBack: (Set<Long>?) -> Unit)
}
