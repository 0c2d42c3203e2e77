package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.lab.stub.CloudConfigRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.lab.stub.TrackRoutes
import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.event2.EventBuilder
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A module's event rules from cloud config (BUSINESS_<moduleId>_BLACK: type, id, data level,
 * black list) as the module's events pass them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventRuleServiceTest {

    @Test
    fun blackListedEventsAreDroppedAndRealtimeEventsUploadAtOnce() {
        val moduleId = 30001L
        LabServer.start()
        CloudConfigRoutes.holdDatabase(
            "compass_$moduleId", "BUSINESS_${moduleId}_BLACK", 1, listOf(
                mapOf("data1" to "rule", "data2" to "blocked", "data3" to "1", "data4" to "{\"eventBlackList\":true}"),
                mapOf("data1" to "rule", "data2" to "urgent", "data3" to "0")
            )
        )
        TrackTests.start()
        val tracker = ModuleTracker.forModuleId(moduleId)

        val fromModule = { TrackRoutes.events.filter { it.getAsJsonObject("head").get("\$moduleId").asString == "$moduleId" } }
        // the first events may come before the module's rules are loaded
        TrackTests.waitUntil("the rules are in effect: a realtime event uploads at once") {
            EventBuilder("rule", "urgent").add("step", "first").submit(tracker)
            Thread.sleep(300)
            fromModule().isNotEmpty()
        }

        EventBuilder("rule", "blocked").add("step", "second").submit(tracker)
        EventBuilder("rule", "urgent").add("step", "second").submit(tracker)

        TrackTests.waitUntil("the second realtime event reaches the server") {
            fromModule().any { it.get("eventInfo").asString.contains("second") }
        }
        assertTrue(fromModule().none { it.get("eventId").asString == "blocked" })
        assertTrue(TrackTests.rows(TrackCoreAllNetBean::class.java, moduleId).none { it.eventId == "blocked" })
    }
}
