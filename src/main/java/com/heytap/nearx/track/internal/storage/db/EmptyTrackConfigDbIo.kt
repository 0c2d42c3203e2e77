package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.io.ConfigDbIo

/**
 * Config storage that keeps nothing and answers every request with empty results.
 */
class EmptyTrackConfigDbIo : ConfigDbIo {
    companion object {
        val instance by lazy { EmptyTrackConfigDbIo() }
    }

    override fun loadModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        callBack?.invoke(null)
    }

    override fun saveModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun loadModuleIds(callBack: (Set<Long>?) -> Unit) {
        callBack.invoke(null)
    }

    override fun saveModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }
}
