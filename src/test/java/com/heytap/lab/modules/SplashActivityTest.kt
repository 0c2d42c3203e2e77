/*
 * Launches SplashActivity on a plain Application after HomeTests.start has set up Koin, the
 * tracker and the feedback helper. The manufacturer is set per test to choose between the privacy
 * statement and the first-run dialog. Each dialog is taken from ShadowDialog after a short idle of
 * the main looper. Taps go to the visible text so the activity's own click handling runs.
 * ctaStatus in UserPrefs is true while the statement is still to be agreed, and agreeing sets it
 * false.
 */
package com.heytap.lab.modules

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.ui.HomeActivity
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.nearx.track.internal.util.isNetAllowed
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

/**
 * The launcher as LabApp starts it: the privacy statement on the app's target device, the
 * first-run dialog on others.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashActivityTest {
    /**
     * Robolectric's application; HomeTests.start turns it into the running app for Koin and the
     * helpers.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.start(app)
    }

    @After
    fun tearDown() {
        // Koin must be stopped after each test, because HomeTests.start calls startKoin again and
        // a second start on a running context fails.
        stopKoin()
    }

    private fun statement(): Dialog {
        // Idling 100 ms lets the dialog's posted show run; the latest dialog must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun tap(dialog: Dialog, text: String) {
        val found = ArrayList<View>()
        // findViewsWithText matches any view whose text contains the string, ignoring case, so the
        // exact-text TextView is picked below.
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it is TextView && it.text.toString() == text }.performClick()
        // Idling after the click lets work posted by the click, such as the next dialog or
        // activity start, run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeingOpensHomeWithTheColdBootAndLetsTheTrackerUseTheNetwork() {
        ShadowBuild.setManufacturer("oppo")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Until the statement is agreed, the tracker may not use the network.
        assertFalse(isNetAllowed())

        tap(statement(), "Agree")
        assertFalse(GlobalContext.get().koin.get<UserPrefs>().ctaStatus)
        assertTrue(isNetAllowed())
        val home = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home is started with isColdBoot true and the splash finishes.
        assertTrue(home.getBooleanExtra("isColdBoot", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingOffersTheLimitedUseWhoseQuitEndsTheApp() {
        ShadowBuild.setManufacturer("oppo")
        // The preferences outlive a test in this process; the statement is not agreed yet
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        tap(statement(), "Disagree")

        // Disagreeing does not quit; it shows a second statement asking for limited use.
        val limited = statement()
        assertEquals("Use with limits?", limited.findViewById<TextView>(com.heytap.lab.R.id.statement_title).text.toString())
        tap(limited, "Quit")
        assertTrue(splash.isFinishing)
        assertTrue(GlobalContext.get().koin.get<UserPrefs>().ctaStatus)
        // Quitting leaves the statement unagreed and starts no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theStatementsPolicyLinkOpensTheSystemStatementPage() {
        // Called before launch so the policy link's intent can resolve to the statement page that
        // assertStatementPage checks for.
        RingtoneHost.statementPage()
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = true
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val text = statement().findViewById<TextView>(com.heytap.lab.R.id.txt_statement)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        HomeTests.assertStatementPage(app, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun otherDevicesGetTheFirstRunDialogWithOnlyAQuitButton() {
        // With another manufacturer, the first-run dialog says the device is not supported and
        // offers only Quit.
        ShadowBuild.setManufacturer("google")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = statement() as COUIAlertDialog
        val found = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(found, "This device is not supported", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }
}
