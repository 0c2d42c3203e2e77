package com.heytap.nearx.track.internal.base

import com.heytap.nearx.track.internal.base.context.ModuleConfigManager
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.TrackDbManager

/**
 * Deletes stored events past their cloud-controlled lifetime: core events after expirationDate
 * days, non-core events after clearNotCoreTimeout.
 */
object DataCleaner {

    private const val DAY_MILLIS = 24 * 3600 * 1000L

    /**
     * Deletes the overdue core events of every module that has recorded events.
     */
    fun checkOverdueData() {
        val overdue = SDKConfigService.instance.getExpirationDate() * DAY_MILLIS
        ModuleConfigManager.instance.observeModuleIds { moduleIds ->
            moduleIds?.forEach {
                TrackDbManager.instance.getConfigDbByKey(it).deleteExpiredCoreEventsAsync(overdue, null)
            }
        }
    }

    /**
     * Deletes the module's overdue non-core events, then calls done.
     */
    fun clearExpiredModules(moduleId: Long, done: () -> Unit) {
        TrackDbManager.instance.getConfigDbByKey(moduleId)
            .deleteExpiredNotCoreEventsAsync(SDKConfigService.instance.getClearNotCoreTimeout()) { done() }
    }
}
