/*
 * Tests TrackDataDbProcessIOProxy for module 20242 against rows the tracker wrote directly. Each
 * test first stores one event with a random id. It then asks the proxy to read rows, raise a try
 * count, delete expired core events or take out account data. The proxy's answers come through
 * callbacks on the main looper, which answer pumps until a value is set, and the results are
 * checked against TrackTests.rows.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.os.Looper
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The store as another process of the app reaches it: TrackDataDbProcessIOProxy asking
 * DataProvider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackProviderTest {

    private val eventId = "event_" + UUID.randomUUID()
    private lateinit var proxy: TrackDataDbProcessIOProxy

    private fun stored() = TrackTests.rows(TrackCoreAllNetBean::class.java).filter { it.eventId == eventId }

    @Before
    fun storeAnEvent() {
        TrackTests.start()
        proxy = TrackDataDbProcessIOProxy(20242)
        StaticDcsUtils.reportEventString("20242003", eventId, "decision_title", "lunch")
        TrackTests.waitUntil("the event is stored") { stored().isNotEmpty() }
    }

    /** Waits for the proxy's answer, which its observer gets on the main looper. */
    private fun <T> answer(ask: (AtomicReference<T>) -> Unit): T {
        // The AtomicReference carries the value from the callback to the polling loop. A null
        // value means no answer yet, so a callback that sets null would time out.
        val answer = AtomicReference<T>()
        ask(answer)
        TrackTests.waitUntil("the proxy answers") {
            shadowOf(Looper.getMainLooper()).idle()
            answer.get() != null
        }
        return answer.get()
    }

    @Test
    fun readsEachEventFieldFromItsColumn() {
        val direct = stored().single()
        // The query starts at the row's own _id with a limit of 10, so the result includes that
        // row, and single picks it out from any later rows.
        val read = answer<List<TrackCoreAllNetBean>> { result ->
            proxy.queryBeansAsync(direct._id, 10, TrackCoreAllNetBean::class.java) { result.set(it) }
        }.single { it.eventId == eventId }
        // Each field is compared on its own, so a column mapped to the wrong field shows which
        // field it is.
        assertEquals(direct.appVersion, read.appVersion)
        assertEquals(direct.access, read.access)
        assertEquals(direct.sequenceId, read.sequenceId)
        assertEquals(direct.sessionId, read.sessionId)
        assertEquals(direct.eventInfo, read.eventInfo)
    }

    @Test
    fun failedUploadRaisesTheTryCountAndKeepsTheRows() {
        // The try count of the one row passed goes from 0 to 1, and the row stays in the store.
        answer<Int> { result -> proxy.updateUploadTryCount(stored()) { result.set(it) } }
        assertEquals(1L, stored().single().uploadTryCount)
    }

    @Test
    fun clearingOverdueDataDeletesTheOverdueCoreEvents() {
        // With 0 as the argument, the event stored in @Before is deleted, as the empty result
        // shows.
        answer<Int> { result -> proxy.deleteExpiredCoreEventsAsync(0) { result.set(it) } }
        assertEquals(emptyList<TrackCoreAllNetBean>(), stored())
    }

    @Test
    fun takingOutAccountDataLetsTheNextRequestRun() {
        // The callback of the account-data request is ignored. The test only checks that the proxy
        // still answers the query that follows.
        proxy.queryExpiredAccountDataAsync(10) {}
        val next = answer<List<TrackCoreAllNetBean>> { result ->
            proxy.queryBeansAsync(0, 1000, TrackCoreAllNetBean::class.java) { result.set(it) }
        }
        // The event is still stored and appears exactly once.
        assertEquals(1, next.count { it.eventId == eventId })
    }
}
