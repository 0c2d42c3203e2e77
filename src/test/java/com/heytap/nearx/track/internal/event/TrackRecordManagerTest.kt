/*
 * Holds a one-row rule for event urgent of type rule in module 30001, starts the tracker, and
 * submits that event through EventBuilder until one whose head carries the module's id reaches
 * LabServer. The app is never sent to the background, so that upload has to follow from the event
 * being stored.
 */
package com.heytap.nearx.track.internal.event

import android.app.Application
import com.heytap.lab.stub.CloudConfigRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.lab.stub.TrackRoutes
import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.event.EventBuilder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackRecordManagerTest {

    @Test
    fun eventOfRealtimeLevelUploadsOnceStored() {
        val moduleId = 30001L
        LabServer.start()
        // The rules are held before TrackTests.start, so they are in place when the tracker first
        // loads this module's config.
        CloudConfigRoutes.holdDatabase(
            "compass_$moduleId", "BUSINESS_${moduleId}_BLACK", 1,
            listOf(mapOf("data1" to "rule", "data2" to "urgent", "data3" to "0"))
        )
        TrackTests.start()
        val tracker = ModuleTracker.forModuleId(moduleId)

        // the first events may come before the module's rules are loaded; none leaves the app
        TrackTests.waitUntil("a realtime event reaches the server while the app stays in front") {
            // A new event is submitted on each pass until one is handled under the loaded rules.
            // The 300 ms pause gives its upload time to arrive before the check.
            EventBuilder("rule", "urgent").add("step", "1").submit(tracker)
            Thread.sleep(300)
            TrackRoutes.events.any { it.getAsJsonObject("head").get("\$moduleId").asString == "$moduleId" }
        }
    }
}
