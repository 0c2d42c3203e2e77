/*
 * Implements ConfigDbIo without storing anything: queries hand null to their callback and writes
 * only invoke their callback, so callers waiting for completion still move on. One lazily created
 * instance is shared through the companion object.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.api.ConfigDbIo

/**
 * Config storage that keeps nothing and answers every request with empty results.
 */
class EmptyTrackConfigDbIo : ConfigDbIo {
    companion object {
        val instance by lazy { EmptyTrackConfigDbIo() }
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        callBack?.invoke(null)
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        callBack.invoke(null)
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }
}
