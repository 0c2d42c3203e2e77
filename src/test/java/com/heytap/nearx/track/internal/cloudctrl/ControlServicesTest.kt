/*
 * Checks the tracker's cloud-controlled services against configs held by CloudConfigRoutes on
 * LabServer. SDKConfigService must install version 1 and name the server as its upload host.
 * Module 20242's event rule service must install version 2, the rules held in holdRules. Under
 * those rules, blocked of type 20242004 is dropped, kept passes at SUB_CORE_DATA, and an event
 * with no rule row passes at CORE_DATA, both through filterEvents and through the app's own
 * reports. Results arrive through TimeoutTask callbacks, which await turns into blocking calls.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.lab.stub.CloudConfigRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.event.TrackEvent
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tracking SDK's cloud-controlled settings and event rules, served by the stand-in config
 * server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlServicesTest {

    /**
     * Holds the server's base url as set in start, for comparison with the host the SDK reports.
     */
    private lateinit var server: String

    companion object {
        /** The module's rules are held before the app's tracker first asks for them. */
        @BeforeClass
        @JvmStatic
        fun holdRules() {
            // Two rule rows whose data1 and data2 match the TrackEvent type and ids used below.
            // They are held before any test starts the tracker.
            CloudConfigRoutes.holdDatabase("compass_20242", "BUSINESS_20242_BLACK", 2, listOf(
                mapOf("data1" to "20242004", "data2" to "blocked", "data3" to "1", "data4" to """{"eventBlackList":true,"operationBlackList":""}"""),
                mapOf("data1" to "20242004", "data2" to "kept", "data3" to "2", "data4" to """{"eventBlackList":false,"operationBlackList":""}""")))
        }
    }

    @Before
    fun start() {
        TrackTests.start()
        // LabServer.start returns the server's url. Its trailing slash is trimmed so it compares
        // equal to fetchUploadHost's result.
        server = LabServer.start().trimEnd('/')
    }

    /**
     * Polls until the second value of the service's versionInfo equals the given version, so that
     * the test runs against the installed config.
     */
    private fun awaitVersion(service: BaseControlService, version: Int) =
        TrackTests.waitUntil("version $version is installed") { service.versionInfo.second == version }

    /**
     * Turns a callback API into a blocking call. The TimeoutTask's call stores the data and
     * releases the latch, and null is returned if no answer comes within 60 seconds.
     */
    private fun <T> await(request: (TimeoutTask<T>) -> Unit): T? {
        val done = CountDownLatch(1)
        var result: T? = null
        request(object : TimeoutTask<T>() {
            override fun call(data: T?) {
                result = data
                done.countDown()
            }
        })
        done.await(60, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun settingsQueryGetsTheTrackGlobalConfigTheServerHolds() {
        awaitVersion(SDKConfigService.instance, 1)
        assertEquals(server, await<String> { SDKConfigService.instance.fetchUploadHost(it) })
    }

    @Test
    fun aModulesRulesFromCloudConfigDropBlackListedEventsAndSetLevels() {
        val service = ModuleTracker.forModuleId(20242).eventRuleService
        awaitVersion(service, 2)

        // other has no rule row, so it shows how an event without a rule is treated.
        val events = listOf("blocked", "kept", "other").map { TrackEvent("20242004", it, 0L, "{}") }
        // filterEvents gets the events through the task's constructor and hands the passed list to
        // call. call forwards that list through execute to await's own task.
        val passed = await<MutableList<TrackEvent>> { task ->
            service.filterEvents(object : TimeoutTask<MutableList<TrackEvent>>(events.toMutableList()) {
                override fun call(data: MutableList<TrackEvent>?) = task.execute(data)
            })
        }!!
        // blocked is dropped because its rule sets eventBlackList to true, and the remaining
        // events keep their order.
        assertEquals(listOf("kept", "other"), passed.map { it.eventId })
        assertEquals(listOf(DataLevel.SUB_CORE_DATA, DataLevel.CORE_DATA), passed.map { it.eventLevel })

        // The app's own reports pass the same rules on their way to the store.
        StaticDcsUtils.reportEventInt("20242004", "blocked", "share_way", 1)
        // The absence check below runs only after this later report is stored, so the blocked
        // report has had its chance to reach the store.
        StaticDcsUtils.reportEventInt("20242004", "other", "share_way", 2)
        TrackTests.waitUntil("the other event is stored") {
            TrackTests.rows(TrackCoreAllNetBean::class.java).any { it.eventId == "other" }
        }
        assertTrue(TrackTests.rows(TrackCoreAllNetBean::class.java).none { it.eventId == "blocked" })
    }
}
