/*
 * Keeps one ModuleTracker per module id in a shared singleton, creating it on first request and
 * recording the new id in the config database. Config and id lookups are forwarded to that tracker
 * or to the database.
 */
package com.heytap.nearx.track.internal.base.context

import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import java.util.concurrent.ConcurrentHashMap

class ModuleConfigManager {
    companion object {
        val instance by lazy { ModuleConfigManager() }
    }

    private val modules = ConcurrentHashMap<Long, ModuleTracker>()

    fun getOrCreateModule(mid: Long): ModuleTracker {
        return modules[mid] ?: createModule(mid)
    }

    fun observeModuleConfig(mid: Long, callback: (ModuleConfig?) -> Unit) {
        getOrCreateModule(mid).fetchModuleConfig { callback(it) }
    }

    fun observeModuleIds(callback: (Set<Long>?) -> Unit) {
        TrackDbManager.instance.getConfigDb().queryModuleIds { callback(it) }
    }

    /**
     * Synchronized so that two threads asking for the same new id create only one tracker and
     * write only one row. The second caller finds the entry and skips both steps.
     */
    @Synchronized
    private fun createModule(mid: Long): ModuleTracker {
        if (modules[mid] == null) {
            modules.putIfAbsent(mid, ModuleTracker(mid))
            TrackDbManager.instance.getConfigDb().insertOrUpdateModuleIdData(
                ModuleIdData(moduleId = mid)
            )
        }
        return modules[mid]!!
    }
}
