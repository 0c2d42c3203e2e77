/*
 * Makes a button shrink to 90% when pressed and grow back to full size when released or cancelled.
 * Two animators are created once in initAnimators and only started from onTouchEvent. Both write
 * scaleX and scaleY, and both set textScaleX to the inverse scale, so the label's width is
 * compensated. Disabled buttons get no animation, but every touch event still goes to the base
 * class.
 */
package com.heytap.lab.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.animation.PathInterpolatorCompat
import com.garberex.appcompat.widget.COUIButton

class LabButton : COUIButton {

    private var pressAnimator: ValueAnimator? = null
    private var releaseAnimator: ValueAnimator? = null

    constructor(context: Context) : super(context) {
        initAnimators()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initAnimators()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr) {
        initAnimators()
    }

    /**
     * The ?: keeps an animator that already exists, so a repeated call builds nothing new.
     */
    private fun initAnimators() {
        pressAnimator = pressAnimator ?: ValueAnimator.ofFloat(1f, 0.9f).apply {
            interpolator = PathInterpolatorCompat.create(.33f, 0f, .67f, 1f)
            addUpdateListener {
                val value = it.getAnimatedValue() as Float
                scaleX = value
                scaleY = value
                // Widens text horizontally against the shrink. At a scale of 0.9, textScaleX is
                // about 1.11.
                textScaleX =1.0f / value
                invalidate()
                duration = ANIM_DURATION
            }
        }

        releaseAnimator = releaseAnimator ?: ValueAnimator.ofFloat(0.9f, 1f).apply {
            // Reverses the press curve's control points, giving the release its own easing.
            interpolator = PathInterpolatorCompat.create(1f, .67f, 0f, .33f)
            addUpdateListener {
                val value = it.getAnimatedValue() as Float
                scaleX = value
                scaleY = value
                textScaleX =1.0f / value
                invalidate()
                duration = ANIM_DURATION
            }
        }
    }

    companion object {
        private const val ANIM_DURATION = 120L
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returns early so a disabled button keeps its size but still gets the base class's
        // disabled touch handling.
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        when (event?.action) {
            // Only DOWN, UP and CANCEL start animations; MOVE leaves the current scale
            // unchanged.
            MotionEvent.ACTION_DOWN -> pressAnimator?.start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> releaseAnimator?.start()
            else -> {
                // intentionally left blank
            }
        }
        // Returns the base result, so click and press handling behave as in COUIButton.
        return super.onTouchEvent(event)
    }
}
