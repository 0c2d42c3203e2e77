/*
 * Starts the tracker, reports one event through StaticDcsUtils, and checks the row it becomes in
 * module 20242's store. The row's type and id must match the report, its parameters must appear as
 * JSON in eventInfo, and its upload try count must be zero.
 */
package com.heytap.nearx.track

import android.app.Application
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackEventTest {

    @Test
    fun reportedEventLandsInTheModuleStore() {
        TrackTests.start()

        // A random card id lets the test find its own row by eventInfo, even if other runs or
        // tests left rows in the same store.
        val cardId = UUID.randomUUID().toString()
        StaticDcsUtils.reportEventMap("20242001", "home_card_click_event", mapOf("cardId" to cardId, "operation" to "1"))

        var rows = emptyList<TrackCoreAllNetBean>()
        // Storing is asynchronous, so the query is repeated every 100 ms until a matching row
        // shows up or 60 seconds pass.
        TrackTests.waitUntil("the event is stored") {
            rows = TrackTests.rows(TrackCoreAllNetBean::class.java).filter { it.eventInfo.contains(cardId) }
            rows.isNotEmpty()
        }
        // single() also fails if the one report was stored twice.
        val row = rows.single()
        assertEquals("20242001", row.eventType)
        assertEquals("home_card_click_event", row.eventId)
        assertEquals("1", JSONObject(row.eventInfo).getString("operation"))
        assertEquals(0L, row.uploadTryCount)
    }
}
