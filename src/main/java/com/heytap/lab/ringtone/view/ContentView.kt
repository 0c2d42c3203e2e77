/*
 * Tints everything its children draw with full-screen color washes driven by a touch direction.
 * updateTouchColor turns a direction vector into horizontal and vertical tint colors, their
 * strengths, and an overall strength, then invalidates. dispatchDraw rebuilds the paints from that
 * state and fills a black layer, then two OVERLAY-blended color layers, over the children.
 * startFade runs a one-second animator that sets the black layer's alpha from a mix of 255 and
 * 178.5; while it runs, the touch-based alpha is not applied.
 */
package com.heytap.lab.ringtone.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.mixFloat
import kotlin.math.abs
import kotlin.math.sqrt

class ContentView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        paintOverlayH.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintOverlayV.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintNormalBg.color = colorBlack.rgb
        // Runs before initFadeAnimator, so fadeAnimator is still null and the black alpha is
        // computed from touchStrength 0.
        updateOverlayPaints()
        initFadeAnimator()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paintOverlayH.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintOverlayV.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintNormalBg.color = colorBlack.rgb
        updateOverlayPaints()
        initFadeAnimator()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paintOverlayH.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintOverlayV.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintNormalBg.color = colorBlack.rgb
        updateOverlayPaints()
        initFadeAnimator()
    }

    companion object {
        /**
         * Horizontal tint is rust when dirX > 0 and blue otherwise. Vertical tint is green when
         * dirY > 0 and crimson otherwise.
         */
        private val colorRust = TouchColor(Color.parseColor("#AC522C"), 0.8f)
        private val colorBlue = TouchColor(Color.parseColor("#0075FF"), 0.8f)
        private val colorGreen = TouchColor(Color.parseColor("#12D879"), 0.8f)
        private val colorCrimson = TouchColor(Color.parseColor("#C6315D"), 0.8f)

        /**
         * Only its rgb is used. The black layer's alpha comes from updateOverlayPaints and the
         * fade.
         */
        private val colorBlack = TouchColor(Color.parseColor("#000000"), 0.7f)
    }

    /**
     * Null until the first updateTouchColor, which keeps both overlays at alpha 0.
     */
    private var touchColorH: TouchColor? = null
    private var touchColorV: TouchColor? = null

    // 0 ~ 1
    private var touchStrength: Float = 0f

    val paintNormalBg = Paint()
    val paintOverlayH = Paint()
    val paintOverlayV = Paint()

    private var curTouchColorHStrength = 1f
    private var curTouchColorVStrength = 1f

    private var fadeAnimator: ValueAnimator? = null

    private fun initFadeAnimator() {
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // The listener gets the animator itself so that it can read animatedFraction.
            addUpdateListener(FadeUpdateListener(this, this@ContentView))
            duration = 1000L
            interpolator = RingtonePaths.interpolator
        }
    }

    private fun updateOverlayPaints() {
        // Starts transparent so that a null color leaves its layer invisible.
        paintOverlayH.alpha = 0
        paintOverlayV.alpha = 0

        if (fadeAnimator?.isRunning != true) {
            // 178.5 and 89.25 are 70% and 35% of 255, mixed by touchStrength.
            paintNormalBg.alpha = mixFloat(178.5f, 89.25f, touchStrength).toInt()
        }

        touchColorH?.let {
            paintOverlayH.color = it.rgb
            // Example: opacity 0.8 with strength 0.6 gives 0.8*0.6*255 = 122.4, truncated to 122.
            paintOverlayH.alpha = (it.opacity * curTouchColorHStrength * 255).toInt()
        }

        touchColorV?.let {
            paintOverlayV.color = it.rgb
            paintOverlayV.alpha = (it.opacity * curTouchColorVStrength * 255).toInt()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Children are drawn first, so the three fills cover them and the OVERLAY layers blend
        // with what is already on the canvas.
        super.dispatchDraw(canvas)
        canvas?.let {
            updateOverlayPaints()
            it.drawPaint(paintNormalBg)
            // The vertical tint is drawn before the horizontal one, so the horizontal tint blends
            // on top.
            it.drawPaint(paintOverlayV)
            it.drawPaint(paintOverlayH)
        }
    }

    fun updateTouchColor(dirX: Float, dirY: Float) {
        curTouchColorHStrength = abs(dirX)
        curTouchColorVStrength = abs(dirY)

        // Example: direction (0.6, -0.8) gives strengths 0.6 and 0.8 and a length of 1.0, with
        // colors rust and crimson. Longer vectors are clamped to 1.
        touchStrength = MathUtils.clamp(
            sqrt(
                curTouchColorHStrength * curTouchColorHStrength
                        + curTouchColorVStrength * curTouchColorVStrength
            ), 0f, 1f
        )
        OLabLogger.warn(
            "ContentView",
            "curTouchColorHStrength=$curTouchColorHStrength curTouchColorVStrength=$curTouchColorVStrength curTouchColorBStrength=$touchStrength"
        )

        // Zero counts as not positive, so dirX 0 picks blue, but its strength of 0 gives that
        // layer alpha 0.
        touchColorH = if (dirX > 0f)
            colorRust else colorBlue

        touchColorV = if (dirY > 0f)
            colorGreen else colorCrimson

        invalidate()
    }

    fun resetBgAlpha() {
        // Holds until the next draw, which recomputes the alpha unless the fade is running.
        paintNormalBg.alpha = 0xff
    }

    data class TouchColor(val rgb: Int, val opacity: Float)

    private class FadeUpdateListener(
        private val fadeAnimator: ValueAnimator,
        private val view: ContentView
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Mixes 255 and 178.5 by the animated fraction. 178.5 is also the value
            // updateOverlayPaints gives at touchStrength 0.
            view.paintNormalBg.alpha =
                fadeAnimator.mixFloat(255f, 178.5f, fadeAnimator.animatedFraction).toInt()
            view.invalidate()
        }

    }

    fun startFade() {
        fadeAnimator?.start()
    }
}
