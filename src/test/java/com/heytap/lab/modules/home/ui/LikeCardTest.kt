/*
 * Robolectric tests of the like button on a home card and of the score seek bar's accessibility
 * scroll. In the first test, a signed-out tap raises a sign-in prompt whose positive button starts
 * SignInActivity. A signed-in tap then shows the face slider, and dragging the face to the left
 * end sends a score of 0. The test checks that CardRoutes records the score, that the card
 * database stores it with the card marked disliked, and that a feedback dialog follows. setUp
 * signs the account out before each test.
 */
package com.heytap.lab.modules.home.ui

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.R
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.stub.CardRoutes
import com.heytap.lab.widget.FacePopupSlider
import com.heytap.lab.widgets.PostAbsorbSeekBar
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.SignInActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Liking a card: signed out, the sign-in prompt; signed in, the face slider, whose score goes to
 * the server and the card, and a low score hides the card and offers feedback.
 * The liking test runs first: the account helper keeps the application of the first test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LikeCardTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.startHome(app)
        AccountAgent.signOut(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun dialog(): COUIAlertDialog {
        // Takes whichever dialog is newest once it shows; the cast throws ClassCastException if
        // that dialog is not a COUIAlertDialog.
        until("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as COUIAlertDialog
    }

    /** Drags the slider's face to the screen x, as a finger would. */
    private fun drag(face: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        // All three events share one timestamp and y = 10, so the drag is a press, a move and a
        // lift at the same x.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            face.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
        }
    }

    @Test
    fun likingAsksToSignInThenSendsTheScoreAndALowOneHidesTheCardAndOffersFeedback() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        until("the cards") { home.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount == 3 }
        // The like button of card 0, whose card id KPSH00000020 the later checks use.
        val like = (home.supportFragmentManager.findFragmentById(R.id.content_view) as HomeFragment).getItemHolder(0)!!.like

        // Signed out by setUp, this tap shows the sign-in prompt rather than the slider.
        like.performClick()
        val prompt = dialog()
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var page: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns; also keeps it in page, since a second
        // call would give the next intent or null.
        until("the account page") { shadowOf(app).nextStartedActivity.also { page = it } != null }
        assertEquals(SignInActivity::class.java.name, page!!.component!!.className)
        // The account is signed in directly, without running SignInActivity, so the second tap
        // sees a signed-in user.
        AccountAgent.signIn("lab user")
        prompt.dismiss()

        like.performClick()
        val slider = home.findViewById<FacePopupSlider>(R.id.facePopupSlider)
        assertEquals(View.VISIBLE, slider.visibility)
        // After the first-use swing the user drags the face to the left end: a score of 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        drag(slider.findViewById<ImageView>(R.id.like), 0f)
        // A further second of virtual time runs whatever the release posted before the checks
        // begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        until("the score reaches the server") { CardRoutes.scores["KPSH00000020"] == 0 }
        // Queries the row again on each call, blocking on the DAO call, so every check reads the
        // current stored card; !! throws if the row is missing.
        val stored = { runBlocking { AppDataBase.instance.cardDao().findById("KPSH00000020") }!! }
        until("the card keeps the score") { stored().score == 0 }
        // A score of 0 is expected to set dislike to 1 and then to raise the feedback dialog.
        until("the card is disliked") { stored().dislike == 1 }
        val feedback = dialog()
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: android.content.Intent? = null
        until("the feedback page") { shadowOf(app).nextStartedActivity.also { next = it } != null }
        assertEquals(FeedbackActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun theScoreSliderStepsOnAnAccessibilityScroll() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val bar = home.findViewById<PostAbsorbSeekBar>(R.id.color_section_seek_bar)
        // From 40, one forward scroll is expected to move the progress by exactly 1, to 41.
        bar.progress = 40
        // Scroll actions come with no arguments.
        assertTrue(bar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null))
        assertEquals(41, bar.progress)
    }
}
