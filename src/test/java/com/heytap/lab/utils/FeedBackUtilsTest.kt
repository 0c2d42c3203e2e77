/*
 * Covers two feedback paths under Robolectric, each with a fresh Koin graph from BaseKoinModule.
 * The first opens the feedback page for one card and checks the SDK extras it sets. The second
 * installs CrashHandler over a recording default handler and checks that a crash is logged under a
 * Feedback_ tag and then passed to the earlier handler.
 */
package com.heytap.lab.utils

import android.app.Activity
import android.app.Application
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.di.BaseKoinModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Feedback from the app: the feedback page about one card, and the crash log handed to the
 * feedback SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedBackUtilsTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Set before Koin starts, so any code that reaches the app through BaseApp finds the
        // Robolectric application.
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules())
        }
    }

    @After
    fun tearDown() {
        // Koin is global; stopping it lets the next test's startKoin build a fresh graph instead
        // of failing because one is already running.
        stopKoin()
    }

    @Test
    fun feedbackAboutACardOpensThePageWithTheCardInTheVersion() {
        // ctaStatus is fixed to false in the Koin-provided UserPrefs before the page is opened.
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Card is built with only an id and a title; its id appears in the version extra below.
        val card = Card("KP01", title = "Decision wheel")
        var skipped = 0

        // The id and the duid-ready flag are set before opening, and the EXTRA_ID check below
        // expects this same value.
        FeedbackHelper.setId("duid-1")
        FeedBackUtils.setDuidReady(true)
        // The lambda counts calls to the skip callback, so any call would show up in `skipped`.
        FeedBackUtils.openFeedbackRedirect(activity, card, "1.2") { skipped++ }
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, page.component!!.className)
        // The version extra is the given version, a '#', then the card id: "1.2" and "KP01" give
        // "1.2#KP01".
        assertEquals("1.2#KP01", page.getStringExtra(FeedbackHelper.EXTRA_APP_VERSION))
        assertEquals("duid-1", page.getStringExtra(FeedbackHelper.EXTRA_ID))
        assertTrue(page.getBooleanExtra(FeedbackHelper.EXTRA_NETWORK_AGREE, false))
        // On this path the page opens and the skip callback is never called.
        assertEquals(0, skipped)
    }

    @Test
    fun aCrashIsLoggedForFeedbackBeforeTheDefaultHandlerRuns() {
        // Saved so the process-wide handler can be put back whatever happens in the test.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handled = mutableListOf<Throwable>()
        // Installed before init, so CrashHandler finds this recording handler as the one it wraps
        // and passes crashes to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handled += e }
        CrashHandler.instance.init(RuntimeEnvironment.getApplication())
        val crash = IllegalStateException("wheel broke")

        try {
            // Calls the handler that init left installed directly on the current thread, so the
            // crash is handled without actually throwing.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        } finally {
            // Restored in finally, so a failure inside the call cannot leave the recording handler
            // installed for later tests.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }

        // The log line's message is the exception message, and its tag starts with Feedback_.
        assertTrue(ShadowLog.getLogs().any { it.msg == "wheel broke" && it.tag.startsWith("Feedback_") })
        // The earlier handler receives the very same exception, exactly once.
        assertEquals(listOf<Throwable>(crash), handled)
    }
}
