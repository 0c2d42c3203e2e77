/*
 * Runs the decision screen on a 360x800 dp xxhdpi configuration, which is 1080x2400 px, with
 * native graphics so text is really measured and drawn. Tests cover the list loaded from the
 * server into local rows, and the empty offline state. They cover a tap that spins the wheel and
 * the drawn position of the chosen option. They also cover the tapped order being kept locally and
 * sent on exit, and signed-out changes uploaded on the next signed-in start. Spins are driven by
 * runFor with fixed durations, so the timings below bound how long the animation may take.
 */
package com.heytap.lab.decision.ui

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.SoundPool
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.util.SoundPlayer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.heytap.lab.decision.DecisionTestBase
import com.heytap.lab.decision.R
import com.heytap.lab.stub.DecisionRoutes
import com.heytap.lab.widget.wheelsurf.WheelSurfPanView
import com.heytap.lab.widget.wheelsurf.WheelSurfView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The decision screen: its list, the wheel, the tapped order and the sync of offline changes, on a
 * phone of 1080x2400 px, whose screen the wheel's size and place are taken from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DecisionMainActivityTest : DecisionTestBase() {

    @Test
    fun theListComesFromTheServerThroughRoom() {
        val activity = openMain().get()
        assertEquals(listOf("What to eat today?", "Who does the dishes?", "What to do this weekend?"), rows(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty).visibility)
        // Every row loaded from the server carries source 1.
        assertEquals(listOf(1, 1, 1), localDecisions().map { it.source })
    }

    @Test
    fun offlineWithNothingKeptTheScreenSaysSoAndTheSheetStaysPut() {
        // With no active network info the device counts as offline before the screen starts.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = start(DecisionMainActivity::class.java).get()
        await("the empty list") { activity.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_view).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.decision_fake_wheel).visibility)
        // With nothing to show, the bottom sheet is not draggable.
        assertFalse(BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).isDraggable)
    }

    @Test
    fun tappingADecisionSpinsTheWheelOntoOneOfItsOptions() {
        val activity = openMain().get()
        val wheel = activity.findViewById<WheelSurfView>(R.id.wheelSurfView)
        val pan = wheel.getChildAt(0) as WheelSurfPanView
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet))

        touchRow(activity, "What to do this weekend?")
        // After 1500 ms the wheel has replaced the fake wheel and shows the tapped subject.
        runFor(1500)
        assertEquals(View.VISIBLE, wheel.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.decision_fake_wheel).visibility)
        assertEquals("What to do this weekend?", activity.findViewById<TextView>(R.id.decision_subject).text)
        // Ten options: seven on the wheel and a placeholder for the rest.
        assertEquals(listOf("Hiking", "Cinema", "Museum", "Swimming", "Reading", "Cycling", "Board games", "..."), pan.items)
        // While the wheel spins the sheet's peek height is 0; it peeks again once the spin ends.
        assertEquals(0, sheet.peekHeight)

        // After 8000 ms more the spin has stopped on a whole number of slices, so currDeg leaves
        // no remainder by sliceDeg.
        runFor(8000)
        assertEquals(0f, pan.currDeg % pan.sliceDeg, 0.01f)
        val options = localDecisions().first { it.subject == "What to do this weekend?" }.options
        // The "..." placeholder is not among the stored options, so this check also fails if the
        // wheel stops on the placeholder.
        assertTrue(pan.items[pan.panIndexAt(pan.currDeg)] in options)
        assertTrue(sheet.peekHeight > 0)
        // The tapped decision moves to the top of the list and isDecisionItemClick is set.
        assertEquals("What to do this weekend?", rows(activity)[0])
        assertTrue(prefs.isDecisionItemClick)
        // SoundPlayer's pool is private, so it is read by reflection to let the Robolectric shadow
        // report which sound played.
        val sounds = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundPlayer.getInstance()) as SoundPool
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.raw_decision_wheelsurfpanview_click_first))
    }

    /**
     * Each of three spins runs 9500 ms, and the option at the pointer must then be drawn fully
     * visible. The failure message carries the stop angle to reproduce a bad case.
     */
    @Test
    fun afterEachSpinTheOptionAtThePointerIsDrawnWholeOnTheScreen() {
        val activity = openMain().get()
        val pan = activity.findViewById<WheelSurfView>(R.id.wheelSurfView).getChildAt(0) as WheelSurfPanView
        // Eight slices, so most stops leave the wheel turned away from upright.
        repeat(3) {
            touchRow(activity, "What to do this weekend?")
            runFor(9500)
            val option = pan.items[pan.panIndexAt(pan.currDeg)]
            assertTrue("$option at ${pan.currDeg}°", drawnWhole(activity.window.decorView, option))
        }
    }

    /** Draws the screen; tells whether the text was drawn inside both the clip and the window. */
    private fun drawnWhole(screen: View, text: String): Boolean {
        // Last match wins: if the text is drawn several times in one pass, only the final drawText
        // call decides the result.
        var whole = false
        // The bitmap is the screen's size, so width and height inside the canvas are the screen's
        // bounds.
        val canvas = object : Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(drawn: String, x: Float, y: Float, paint: Paint) {
                if (drawn == text) {
                    // The box treats x as the text's center and spans ascent (negative) to descent
                    // around baseline y. For example, width 120 at x 540 and y 1000 with ascent
                    // -30 and descent 8 gives 480..600 by 970..1008.
                    val half = paint.measureText(drawn) / 2
                    val box = RectF(x - half, y + paint.ascent(), x + half, y + paint.descent())
                    // Clip bounds come in the canvas's current local coordinates, the same space
                    // as the box.
                    val clip = Rect().also { getClipBounds(it) }
                    // The box is mapped through the current matrix, including the wheel's
                    // rotation, to get where it lands on the bitmap.
                    val onScreen = RectF(box).also { @Suppress("DEPRECATION") matrix.mapRect(it) }
                    whole = RectF(clip).contains(box)
                            && RectF(0f, 0f, width.toFloat(), height.toFloat()).contains(onScreen)
                }
                // The real draw still happens so the rest of the screen renders as usual.
                super.drawText(drawn, x, y, paint)
            }
        }
        screen.draw(canvas)
        return whole
    }

    /**
     * Tapping reorders the list and the local rows at once, but the server keeps its old order
     * until the screen is left by the back key.
     */
    @Test
    fun theTappedOrderIsKeptAndSentToTheServerOnExitWhenSignedIn() {
        val user = signIn("ann")
        val controller = openMain()
        touchRow(controller.get(), "Who does the dishes?")
        runFor(500)
        await("the order saved and shown") {
            localDecisions().first().subject == "Who does the dishes?" && rows(controller.get())[0] == "Who does the dishes?"
        }
        // While the screen is open, the server still has the original first decision.
        assertEquals("What to eat today?", DecisionRoutes.decisionsOf(user)[0].get("subject").asString)

        // The user goes back.
        controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        controller.pause().stop().destroy()
        await("the order sent") {
            DecisionRoutes.decisionsOf(user)[0].get("subject").asString == "Who does the dishes?"
        }
        // The tapped t2 moves ahead of t1 and t3, which keep their relative order.
        assertEquals(listOf("t2", "t1", "t3"), DecisionRoutes.decisionsOf(user).map { it.get("decisionId").asString })
    }

    @Test
    fun changesMadeSignedOutAreUploadedOnTheNextSignedInEntry() {
        // Signed out, a new decision is kept locally with the pending flag set. The next signed-in
        // start uploads it, shows the sync-finished toast and leaves isShowToastAlready false.
        val signedOut = openMain()
        // Signed out, the first add asks to sign in; going on without an account opens the editor.
        signedOut.get().findViewById<View>(R.id.iv_add).performClick()
        (ShadowDialog.getLatestDialog() as COUIAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        signedOut.get().findViewById<View>(R.id.iv_add).performClick()
        val add = next(DecisionAddActivity::class.java).get()
        fill(add, "Which film?", "Comedy", "Drama")
        save(add)
        await("the new decision") { add.isFinishing }
        assertTrue(prefs.isNeedSyncData)
        assertEquals("Which film?", localDecisions().first().subject)
        signedOut.pause().stop().destroy()

        val user = signIn("bob")
        // Four rows are expected once signed in: the three server decisions plus the uploaded one.
        val activity = openMain(rows = 4).get()
        await("the upload") { !prefs.isNeedSyncData }
        assertEquals(activity.getString(R.string.decision_data_sync_finish), ShadowToast.getTextOfLatestToast())
        val held = DecisionRoutes.decisionsOf(user).first { it.get("subject").asString == "Which film?" }
        assertEquals(listOf("Comedy", "Drama"), held.getAsJsonArray("options").map { it.asString })
        assertFalse(prefs.isShowToastAlready)
    }
}
