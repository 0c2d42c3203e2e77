/*
 * Drives a four-option WheelSurfView with synthetic touch events, with frames and time advanced
 * through DecisionTestBase. A circular drag around the pan's centre turns it, and the tests read
 * the pan's currDeg and sliceDeg to check where it comes to rest. The start and end callbacks are
 * counted to tell a coast from a spin. The centre button, the wheel's second child, stops a spin
 * within one more turn.
 */
package com.heytap.lab.widget.wheelsurf

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import com.heytap.lab.decision.DecisionTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Turning the wheel by hand, as the decision screen sets it up: a four-option wheel that reports
 * each run's start and end.
 */
@RunWith(RobolectricTestRunner::class)
class WheelSurfViewTest : DecisionTestBase() {

    private lateinit var wheel: WheelSurfView
    private lateinit var pan: WheelSurfPanView
    /**
     * Counts of the listener's onStart and onEnd calls; each test instance starts them at zero.
     */
    private var starts = 0
    private var ends = 0

    @Before
    fun showWheel() {
        val activity = start(Activity::class.java).get()
        wheel = WheelSurfView(activity)
        activity.setContentView(wheel)
        wheel.setDecisionList(mutableListOf("North", "East", "South", "West"))
        wheel.setLotteryDrawListener(object : LotteryDrawListener {
            override fun onStart() {
                starts++
            }

            override fun onEnd() {
                ends++
            }
        })
        // Resumed, then stepped frame by frame for 100 before the pan is read; the pan is the
        // wheel's first child.
        wheel.onResume()
        frameByFrame()
        runFor(100)
        pan = wheel.getChildAt(0) as WheelSurfPanView
    }

    /** A finger going round the wheel's centre, the given degrees per move, five moves. */
    private fun drag(degreesPerMove: Double) {
        // translationX and translationY are added so the touches circle the point where the pan is
        // actually drawn.
        val centreX = pan.width / 2f + pan.translationX
        val centreY = pan.height / 2f + pan.translationY
        val time = SystemClock.uptimeMillis()
        // Builds one event 300 px from the centre at the given angle. The down time stays fixed
        // while the event time advances.
        fun at(action: Int, degrees: Double, t: Long): MotionEvent {
            val angle = Math.toRadians(degrees)
            return MotionEvent.obtain(time, time + t, action,
                centreX + 300 * cos(angle).toFloat(), centreY + 300 * sin(angle).toFloat(), 0)
        }
        // Moves come every 16 ms, from 16 to 80, and the up follows at 96. At 5° per move the
        // finger covers 25° in total; at 30° it covers 150°.
        wheel.onTouchEvent(at(MotionEvent.ACTION_DOWN, 0.0, 0))
        for (i in 1..5) {
            wheel.onTouchEvent(at(MotionEvent.ACTION_MOVE, i * degreesPerMove, i * 16L))
        }
        wheel.onTouchEvent(at(MotionEvent.ACTION_UP, 5 * degreesPerMove, 96))
    }

    @Test
    fun aSlowDragCoastsOnAndRestsOnASlice() {
        drag(5.0)
        // Right after the drag the pan has already turned forward.
        assertTrue(pan.currDeg > 0f)

        runFor(1500)
        // A 25° drag coasts on to at least 90°.
        assertTrue(pan.currDeg >= 90f)
        // At rest, the angle is a whole number of slices.
        assertEquals(0f, pan.currDeg % pan.sliceDeg, 0.01f)
        // A slow drag never counts as a run, so onStart is not called.
        assertEquals(0, starts)
    }

    @Test
    fun aFastDragSpinsTheWheelAndTheCentreButtonStopsItWithinATurn() {
        drag(30.0)
        runFor(1000)
        // A 150° drag in 96 ms starts one run.
        assertEquals(1, starts)
        val spinning = pan.currDeg
        // More than 1000° after runFor(1000) shows that the wheel is spinning.
        assertTrue(spinning > 1000f)

        // The second child is the centre button.
        wheel.getChildAt(1).performClick()
        runFor(1500)
        // At rest within one more turn, on the slice nearest to where the finger stopped it.
        assertEquals(1, ends)
        assertEquals(0f, pan.currDeg % pan.sliceDeg, 0.01f)
        // Maps the extra turning since the press into 0..360; the added 360 fixes a negative
        // remainder. For example, 725 gives 5.
        val turned = ((pan.currDeg - spinning) % 360f + 360f) % 360f
        // The distance to the nearest whole turn is at most half a slice, so the wheel stopped on
        // the slice nearest the press.
        assertTrue(min(turned, 360f - turned) <= pan.sliceDeg / 2)
    }
}
