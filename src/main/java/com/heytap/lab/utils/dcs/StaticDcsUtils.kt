/*
 * Sends tracking events through the EventFactory builder. Every helper ends in reportEventMap,
 * which logs the call, creates a builder for the category and event ids, adds each map entry as a
 * string property and commits it.
 */
package com.heytap.lab.utils.dcs

import com.heytap.lab.utils.OLabLogger
import com.heytap.nearx.track.event.EventFactory

object StaticDcsUtils {

    private const val TAG = "StaticDcsUtils"

    private val mapLazy by lazy { HashMap<String, Any>() }

    fun reportEventMap(businessCategoryId: String, eventId: String, map: Map<String, String>?) {
        OLabLogger.warn(
            TAG,
            "businessCategoryId $businessCategoryId eventId $eventId  logMap $map"
        )
        val builder = EventFactory.EventBuilder.create(businessCategoryId, eventId)

        // A null map sends the event with no properties.
        map?.forEach { (key, value) ->
            builder.add(key, value)
        }

        builder.commit()
    }

    fun reportEvent(businessCategoryId: String, eventId: String) {
        reportEventMap(businessCategoryId, eventId, null)
    }

    fun reportEventString(
        businessCategoryId: String,
        eventId: String,
        key: String,
        value: String
    ) {
        val map = HashMap<String, String>()
        map[key] = value
        reportEventMap(businessCategoryId, eventId, map)
    }

    fun reportEventInt(businessCategoryId: String, eventId: String, key: String, value: Int) {
        // Concatenation turns the Int into its decimal text, so 3 is sent as "3".
        reportEventString(businessCategoryId, eventId, key, "" + value)
    }
}
