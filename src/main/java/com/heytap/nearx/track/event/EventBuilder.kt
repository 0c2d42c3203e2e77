package com.heytap.nearx.track.event

import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.device.TrackParseUtil
import com.heytap.nearx.track.internal.event.TrackEvent
import com.heytap.nearx.track.internal.event.TrackRecordManager
import org.json.JSONObject

/**
 * Builds one event of a type and id from its properties; submit hands it through the module's
 * event rules (black list, data level) to the module's store.
 */
open class EventBuilder<T : EventBuilder<T>>(private val eventType: String, private val eventId: String) {

    private val properties = JSONObject()

    @Suppress("UNCHECKED_CAST")
    fun add(key: String, value: String): T {
        properties.put(key, value)
        return this as T
    }

    /**
     * Adds the target's stored fields, each under its column name.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyTarget(target: Any): T {
        val json = TrackParseUtil.toJsonWithPrefix(target)
        json.keys().forEach { properties.put(it, json.get(it)) }
        return this as T
    }

    fun submit(moduleTracker: ModuleTracker) {
        val event = TrackEvent(eventType, eventId, System.currentTimeMillis(), properties.toString())
        moduleTracker.eventRuleService.filterEvents(object : TimeoutTask<MutableList<TrackEvent>>(mutableListOf(event)) {
            override fun call(data: MutableList<TrackEvent>?) {
                data?.forEach { TrackRecordManager.recordTrackBean(moduleTracker, it) }
            }
        })
    }
}
