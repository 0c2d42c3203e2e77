package com.heytap.lab.utils.update

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpgradeEntryTest {

    /** The home card's check shows a spinner that only the answer ends. */
    @Test
    fun aManualCheckWithNoUpdateAnswersAtOnce() = runBlocking {
        var answer: Pair<Boolean, Int>? = null
        UpgradeEntry.checkManually(RuntimeEnvironment.getApplication()) { found, version -> answer = found to version }
        assertEquals(false to 0, answer)
    }
}
