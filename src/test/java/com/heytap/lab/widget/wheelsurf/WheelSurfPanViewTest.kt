/*
 * Lays out a three-item WheelSurfPanView and draws it into a Canvas that only records drawArc
 * calls. Each slice's shader bitmap is traced back to the drawable it was decoded from, and the
 * resulting resource ids are checked in slice order.
 */
package com.heytap.lab.widget.wheelsurf

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.heytap.lab.BaseApp
import com.heytap.lab.decision.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WheelSurfPanViewTest {

    /** The pattern image each slice of one drawing of the wheel is painted with, in slice order. */
    private fun drawnPatterns(pan: WheelSurfPanView): List<Int> {
        val patterns = mutableListOf<Int>()
        // A Canvas with no backing bitmap, in which only drawArc is overridden, so each slice arc
        // appends one entry and other drawing is left to the base class.
        pan.draw(object : Canvas() {
            override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) {
                // BitmapShader has no public getter for its bitmap, so its private mBitmap field
                // is read by reflection; this depends on that field name in the platform classes.
                val bitmap = BitmapShader::class.java.getDeclaredField("mBitmap")
                    .apply { isAccessible = true }.get(paint.shader) as Bitmap
                // Robolectric's bitmap shadow records the drawable resource a bitmap was decoded
                // from, which turns each slice back into a pattern id.
                patterns.add(shadowOf(bitmap).createdFromResId)
            }
        })
        return patterns
    }

    @Test
    fun eachSliceTakesThePatternPickedForItNotTheOneAtItsIndex() {
        // BaseApp.INSTANCE is set before the view is constructed.
        BaseApp.INSTANCE = RuntimeEnvironment.getApplication()
        val pan = WheelSurfPanView(RuntimeEnvironment.getApplication())
        pan.setItems(arrayListOf("Tea", "Coffee", "Juice"))
        // The plain 1080 values work as measure specs because UNSPECIFIED mode is zero, so each
        // spec is size 1080 with no mode bits. Layout then gives the view a 1080 by 1080 area to
        // draw in.
        pan.measure(1080, 1080)
        pan.layout(0, 0, 1080, 1080)

        // Each slice differs from the one before it, and the last from the first.
        assertEquals(
            listOf(R.drawable.bg_decision_pattern_02, R.drawable.bg_decision_pattern_03, R.drawable.bg_decision_pattern_05),
            drawnPatterns(pan)
        )
    }
}
