/*
 * Sends one statistics event through whichever statistics library is present, trying Track first
 * and falling back to NearMe statistics. When neither accepts the event, the callback gets a
 * notice, and the first such caller in the process also gets a dependency hint. The first
 * NoClassDefFoundError from a library turns its availability flag off for good, so later calls
 * skip that library. The two flags are plain fields shared by all callers.
 */
package com.oplus.nearx.cloudconfig.statistics

import android.content.Context
import com.heytap.nearx.track.TrackManager
import com.heytap.nearx.track.event.EventFactory
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.CustomEvent
import java.util.concurrent.atomic.AtomicBoolean

object StatisticsReporter {

    private val warningShown: AtomicBoolean = AtomicBoolean(false)
    private var nearMeStatsAvailable: Boolean = true
    private var trackAvailable: Boolean = true

    fun report(
        context: Context,
        appId: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>,
        callback: (String, String, Throwable?) -> Unit
    ) {
        if (!reportToTrack(categoryId, eventId, map)) {
            if (!reportToNearMe(context, appId, categoryId, eventId, map)) {
                callback("DefaultStatisticHandler", "统计上报库未接入->强烈建议引入统计上报，用以分析各项数据指标。", null)
                // compareAndSet lets only the first caller across all threads emit the hint; later
                // failures get just the notice above.
                if (warningShown.compareAndSet(false, true)) {
                    // trackAvailable stays true when Track loaded but was not initialized, so the V1.0
                    // hint is given then.
                    if (!trackAvailable) {
                        callback("DefaultStatisticHandler", "使用统计 V2.0 增加下方依赖即可：\n" +
                                "    implementation 'com.heytap.nearx:track:1.0.8'\n" +
                                "    implementation 'androidx.annotation:annotation:1.1.0'", null)
                    } else {
                        callback("DefaultStatisticHandler", "使用统计 V1.0 增加下方依赖即可：\n" +
                                "    implementation('com.android.statistics.v2:statistics:5.4.13')", null)
                    }
                }
            }
        }
    }

    /**
     * Returns true when onBaseEvent ran or threw anything other than NoClassDefFoundError. Returns
     * false when the library was already marked missing, or is found missing on this call, which
     * also disables it for later calls.
     */
    private fun reportToNearMe(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>): Boolean {
        var reported = false
        if (nearMeStatsAvailable) {
            try {
                NearMeStatistics.onBaseEvent(context, appId, CustomEvent(categoryId, eventId, map))
            } catch (t: NoClassDefFoundError) {
                nearMeStatsAvailable = false
                return reported
            } catch (t: Throwable) {
                // the library is present; other failures still count as reported
            }
            reported = true
        }
        return reported
    }

    private fun reportToTrack(categoryId: String, eventId: String, map: Map<String, String>): Boolean {
        var reported = false
        if (trackAvailable) {
            try {
                // Returning false here leaves trackAvailable true. An uninitialized Track
                // therefore falls through to NearMe on this call and is tried again on the next
                // one.
                if (!TrackManager.initialized) return false
                val builder: EventFactory.EventBuilder = EventFactory.EventBuilder.create(categoryId, eventId)
                // Each map entry is added as one key/value on the event before commit; an empty
                // map still commits the event.
                val iterator = map.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    builder.add(next.key, next.value)
                }
                builder.commit()
            } catch (t: NoClassDefFoundError) {
                // A missing class means the library is absent, so the flag stays false for the
                // rest of the process and Track classes are not touched again.
                trackAvailable = false
                return reported
            } catch (t: Throwable) {
                // the library is present; other failures still count as reported
            }
            reported = true
        }
        return reported
    }
}
