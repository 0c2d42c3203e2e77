/*
 * Drives the tracker's upload path end to end. Events reported through StaticDcsUtils are stored
 * for module 20242, uploads go to LabServer, and the events it received are read back from
 * TrackRoutes.events. The tests cover four cases: a successful upload that deletes the rows and
 * carries the module and client ids in its head, no upload while setDebug is false, an upload
 * while the app stays in front, and a failed upload to a closed port raising the try count. Each
 * test matches only its own random event id. The @After method puts the module config back so that
 * a custom url does not carry over.
 */
package com.heytap.nearx.track

import android.app.Activity
import android.app.Application
import android.telephony.TelephonyManager
import com.heytap.lab.stub.LabServer
import com.heytap.lab.stub.TrackRoutes
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import java.net.ServerSocket
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackUploadTest {

    /**
     * A new id for each test instance keeps rows and server events from other tests out of every
     * filter below.
     */
    private val eventId = "event_" + UUID.randomUUID()

    /**
     * Returns this test's rows in module 20242's store, which is an empty list once they have been
     * uploaded and deleted.
     */
    private fun stored() = TrackTests.rows(TrackCoreAllNetBean::class.java).filter { it.eventId == eventId }

    /**
     * Reports an event, waits until it is stored, then sends the app to the background, which
     * starts the upload.
     */
    private fun reportThenLeaveApp(agreed: Boolean = true) {
        TrackTests.start(agreed)
        StaticDcsUtils.reportEventInt("20242004", eventId, "share_way", 2)
        TrackTests.waitUntil("the event is stored") { stored().isNotEmpty() }
        Robolectric.buildActivity(Activity::class.java).setup().stop()
    }

    @After
    fun restoreUploadUrl() {
        // Replaces module 20242's config with one that holds only the module id. This undoes the
        // closed-port url set in failedUploadRaisesTheRetryCount for the tests that run after it
        // in the same process.
        ModuleTracker.forModuleId(20242).setModuleConfig(ModuleConfig(moduleId = 20242), true)
    }

    @Test
    fun uploadReachesTheServerAndDeletesTheRows() {
        LabServer.start()
        // The device's IMEI is the client id
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
            .setImei(0, "860000000000001")
        reportThenLeaveApp()

        // Both conditions are checked, because the server receiving the event does not show that
        // the local rows were deleted afterwards.
        TrackTests.waitUntil("the server has the event and the rows are gone") {
            TrackRoutes.events.any { it.get("eventId").asString == eventId } && stored().isEmpty()
        }
        val received = TrackRoutes.events.first { it.get("eventId").asString == eventId }
        assertEquals("20242004", received.get("eventType").asString)
        // The head's keys start with a literal dollar sign, which is escaped inside the Kotlin
        // string.
        assertEquals("20242", received.getAsJsonObject("head").get("\$moduleId").asString)
        assertEquals("860000000000001", received.getAsJsonObject("head").get("\$clientId").asString)
    }

    @Test
    fun nothingIsUploadedUntilTheStatementIsAgreed() {
        LabServer.start()
        reportThenLeaveApp(agreed = false)
        // This is a negative check with no condition to wait for, so a fixed one-second pause
        // gives any upload from the background trip time to reach the server.
        Thread.sleep(1000)
        assertTrue(TrackRoutes.events.none { it.get("eventId").asString == eventId })
        // The event is still stored, so it can go out once uploads are allowed.
        assertEquals(1, stored().size)

        // The upload host comes from the tracker's cloud config, fetched once the network is
        // allowed, so a later trip to the background uploads.
        TrackManager.setDebug(true)
        // Each poll stops a new Activity, because an upload is expected only on a background trip
        // made after the config fetch.
        TrackTests.waitUntil("the server has the event") {
            Robolectric.buildActivity(Activity::class.java).setup().stop()
            TrackRoutes.events.any { it.get("eventId").asString == eventId }
        }
    }

    @Test
    fun hundredEventsUploadWhileTheAppStaysInFront() {
        LabServer.start()
        TrackTests.start()
        // Reports the same event id 100 times with values 0 to 99. No Activity is stopped here, so
        // an upload in this test does not come from a background trip.
        repeat(100) { StaticDcsUtils.reportEventInt("20242004", eventId, "select_ringtone_id", it) }

        TrackTests.waitUntil("the server has the events") {
            TrackRoutes.events.any { it.get("eventId").asString == eventId }
        }
    }

    @Test
    fun failedUploadRaisesTheRetryCount() {
        // Binding port 0 makes the OS pick a free port, and use closes the socket straight away.
        // That leaves a port with nothing listening, so the upload cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        LabServer.start()
        ModuleTracker.forModuleId(20242)
            .setModuleConfig(ModuleConfig(moduleId = 20242, url = "http://127.0.0.1:$closedPort/track/upload"), true)
        reportThenLeaveApp()

        TrackTests.waitUntil("the row's upload try count is raised") {
            // single() also checks that the failed row was neither deleted nor duplicated.
            stored().single().uploadTryCount > 0
        }
    }
}
