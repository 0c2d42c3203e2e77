/*
 * Reports statistics events by trying the track library first and the base statistics library
 * second. Once a call into either library throws, that library is switched off for the rest of the
 * instance's life. When neither library accepts an event, a debug notice is logged every time, and
 * a dependency hint is logged once, guarded by an atomic flag.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context
import com.heytap.log.TapLogger
import com.heytap.nearx.track.event.EventFactory
import com.heytap.nearx.track.TrackManager
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.CustomEvent
import java.util.concurrent.atomic.AtomicBoolean

class DefaultStatisticHandler(
    context: Context,
    private val logger: TapLogger
) : EventHandler {

    /**
     * Set to false after the first Throwable from the matching library, so later events skip that
     * library entirely.
     */
    private var baseEventEnabled = true
    private var trackEnabled = true

    /**
     * Ensures the dependency hint is logged at most once per instance, even across threads.
     */
    private val reported = AtomicBoolean(false)

    override fun reportEvent(
        context: Context,
        type: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {

        val track = sendTrackEvent(categoryId, eventId, map)
        if (!track) {
            val base = sendBaseEvent(context, type, categoryId, eventId, map)
            if (!base) {
                logger.debug(
                    "DefaultStatisticHandler",
                    "统计上报库未接入....强烈建议引入统计上报，用以分析各项数据指标。"
                )
                if (reported.compareAndSet(false, true)) {
                    // The hint depends on trackEnabled: if the track call threw earlier it
                    // suggests the V2.0 track dependency, otherwise the V1.0 statistics one.
                    if (!trackEnabled) {
                        logger.debug(
                            "DefaultStatisticHandler",
                            "使用统计 V2.0 增加下方依赖即可：\n" +
                                    "    implementation 'com.heytap.nearx:track:1.0.7.2'\n" +
                                    "    implementation 'androidx.annotation:annotation:1.1.0'"
                        )
                    } else {
                        logger.debug(
                            "DefaultStatisticHandler",
                            "使用统计 V1.0 增加下方依赖即可：\n" +
                                    "    implementation('com.android.statistics.v2:statistics:5.4.13')"
                        )
                    }
                }
            }
        }
    }

    private fun sendBaseEvent(
        context: Context,
        type: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ): Boolean {
        // The early return inside try yields true only when onBaseEvent completes, and any
        // Throwable switches this path off.
        return if (baseEventEnabled) {
            try {
                NearMeStatistics.onBaseEvent(
                    context,
                    type,
                    CustomEvent(categoryId, eventId, map)
                )
                return true
            } catch (t: Throwable) {
                baseEventEnabled = false
                return false
            }
        } else {
            false
        }
    }

    private fun sendTrackEvent(
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ): Boolean {
        return if (trackEnabled) {
            try {
                // An uninitialized TrackManager returns false without switching track off, so
                // track is tried again on the next event.
                if (!TrackManager.initialized) {
                    return false
                }
                val builder = EventFactory.EventBuilder.create(categoryId, eventId)
                map.entries.forEach {
                    builder.add(it.key, it.value)
                }
                builder.commit()
                true
            } catch (t: Throwable) {
                trackEnabled = false
                false
            }
        } else {
            false
        }
    }
}
