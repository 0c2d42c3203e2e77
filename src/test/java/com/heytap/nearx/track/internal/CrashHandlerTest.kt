/*
 * Passes uncaught exceptions straight to the CrashHandler singleton while module 30002 has an
 * ExceptionCollector filter that accepts only IllegalStateException. The test then waits until the
 * crashes appear as rows with event id 01_0000_01 in that module's store. Each row's eventInfo is
 * JSON whose exception text comes from the throwable and whose module_version comes from the
 * filter.
 */
package com.heytap.nearx.track.internal

import android.app.Application
import android.os.Looper
import com.heytap.nearx.track.ExceptionCollector
import com.heytap.nearx.track.ExceptionFilter
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.visulization_assist.ScreenProperties
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashHandlerTest {

    @Test
    fun crashOfAModuleIsStoredThenReportedAsItsEvent() {
        val app = TrackTests.start()
        val moduleId = 30002L
        // The filter decides for each thread and throwable whether the crash belongs to this
        // module. getModuleVersion supplies the module_version that is checked at the end.
        ExceptionCollector.get(app, moduleId).setFilter(object : ExceptionFilter {
            override fun filter(thread: Thread?, throwable: Throwable?) = throwable is IllegalStateException
            override fun getModuleVersion() = "2.2.1"
            override fun getScreenProperties(): ScreenProperties? = null
        })

        // every fifth crash replays the stored ones at once
        repeat(5) { CrashHandler.getInstance().uncaughtException(Thread.currentThread(), IllegalStateException("broken $it")) }
        // The filter rejects this exception. If it were stored as this module's crash, the all()
        // assertion below would fail on its message.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), IllegalArgumentException("not ours"))

        var reported = emptyList<JSONObject>()
        TrackTests.waitUntil("the crashes are reported") {
            // Idling the main looper runs any tasks posted to it, which Robolectric otherwise
            // holds back.
            shadowOf(Looper.getMainLooper()).idle()
            reported = TrackTests.rows(TrackCoreAllNetBean::class.java, moduleId)
                .filter { it.eventId == "01_0000_01" }.map { JSONObject(it.eventInfo) }
            // At least five rows are needed, one for each IllegalStateException passed to the
            // handler.
            reported.size >= 5
        }
        assertTrue(reported.all { it.getString("exception").contains("IllegalStateException: broken") })
        assertEquals("2.2.1", reported.first().getString("module_version"))
    }
}
