/*
 * A custom View that shows download progress as a filled circle with a pie-shaped wedge, and
 * animates between four download states. onLayout sizes and centers the circle from the view
 * bounds, and onDraw only paints whatever radius, sweep angle and paint colors are currently
 * stored. setProgress turns a 0–100 value into a sweep angle and calls changeStatus, which either
 * starts an animated transition or snaps straight to the final look, depending on the old and new
 * state. Each transition runs three ValueAnimators together in one AnimatorSet; their listeners
 * change the shared paints and circleRadius and then invalidate the view.
 */
package com.heytap.lab.ringtone.view

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.utils.RingtoneColorUtils
import kotlin.math.min

class LoadingCircleView : View {
    var viewWidth: Int = 0
    var viewHeight: Int = 0
    var centerX: Float = 0.0f // 圆心x坐标
    var centerY: Float = 0.0f // 圆心y坐标
    /**
     * Full-size radius, half the shorter side from onLayout; circleRadius is this value scaled by
     * the animators (0.9 to 1.0) or reset to it when a state change snaps.
     */
    var constRadius: Float = 0.0f
    var circleRadius: Float = 0.0f // 圆半径
    /**
     * Sweep angle in degrees, drawn clockwise from the top; setProgress sets it from 0 up to just
     * under 360.
     */
    var progressDegree: Float = 0.0f // 进度（圆心角）

    /**
     * Last progress value passed to setProgress other than 100; NORMAL resets it to 0.
     */
    var downloadProgress: Int = 0 // 进度

    /**
     * Each color comes from a function object passed to lazy; colorGrayBg and colorTransparent are
     * read in the constructors, so they resolve at construction, and the others resolve on first
     * use.
     */
    private val colorGrayBg: Int by lazy(GrayBgColorProvider())
    private val colorGrayArc: Int by lazy(GrayArcColorProvider())
    private val colorGreenBg: Int by lazy(GreenBgColorProvider)
    private val colorGreenArc: Int by lazy(GreenArcColorProvider)
    private val colorFinish: Int by lazy(FinishColorProvider())
    private val colorTransparent: Int by lazy(TransparentColorProvider())

    private val bgPaint: Paint = Paint() // 背景画笔
    private val arcPaint: Paint = Paint() // 圆弧画笔
    /**
     * The transition now running, kept so a new transition or a snap to NORMAL or FINISH can
     * cancel it before its listeners overwrite the new values.
     */
    private var transitionAnimator: AnimatorSet? = null

    /**
     * changeStatus reads this to choose a transition before overwriting it; assigning it directly
     * skips all paint and radius updates.
     */
    var currentStatus: DownloadStatus = DownloadStatus.NORMAL

    /**
     * The background starts gray and the arc transparent; the arc uses FILL because onDraw draws
     * it with useCenter, which gives a filled wedge.
     */
    constructor(context: Context) : super(context) {
        bgPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorGrayBg
        }
        arcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorTransparent
        }
    }

    /**
     * Same paint setup as the one-argument constructor; this is the signature layout inflation
     * calls.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        bgPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorGrayBg
        }
        arcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorTransparent
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        bgPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorGrayBg
        }
        arcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = colorTransparent
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.d(
            TAG,
            "onLayout Value: " + left + " , " + top + " , " + right + " ，" + bottom + " "
        )
        // Example: a 120x80 view gives center (60, 40) and radius 40; resetting circleRadius here
        // discards any scaled radius until the next animator frame sets it again.
        viewWidth = getWidth()
        viewHeight = getHeight()
        centerX = (getWidth() / 2.0f)
        centerY = (getHeight() / 2.0f)
        var radius = min(viewWidth, viewHeight).toFloat() / 2
        constRadius = radius
        circleRadius = radius
    }

    /**
     * Only acts in FINISH; the alpha of 25 out of 255 is set after the color because setting a
     * Paint color also replaces its alpha.
     */
    fun setSelected(selectedColor: Int = RingtoneColorUtils.selectedBgColor) {
        if (currentStatus == DownloadStatus.FINISH) {
            bgPaint.color = selectedColor
            bgPaint.alpha = 25
            invalidate()
        }
    }

    /**
     * Setting the color here restores that color's own alpha, undoing the 25 applied by
     * setSelected.
     */
    fun setUnselected(unselectedColor: Int = colorFinish) {
        if (currentStatus == DownloadStatus.FINISH) {
            bgPaint.color = unselectedColor
            invalidate()
        }
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The background circle is drawn first so the wedge is painted over it.
        canvas?.run {
            drawCircle(centerX, centerY, circleRadius, bgPaint)
        }
        // A start angle of -90 degrees is the top of the circle, and the wedge grows clockwise by
        // progressDegree.
        canvas?.run {
            // 画弧形
            drawArc(
                centerX - circleRadius,
                centerY - circleRadius,
                centerX + circleRadius,
                centerY + circleRadius,
                -90f,
                progressDegree,
                true,
                arcPaint
            )
        }
    }

    // 设置进度
    fun setProgress(progress: Int) {
        // 100 counts as completion and leaves downloadProgress and progressDegree unchanged; any
        // other value maps linearly, e.g. 45 gives 45 / 100 * 360 = 162 degrees.
        if (progress == 100) {
            changeStatus(DownloadStatus.FINISH)
        } else {
            downloadProgress = progress
            progressDegree = (downloadProgress * 1.0f) / 100f * 360
            // Only the first update after another state changes status, so repeated progress calls
            // don't restart the transition.
            if (currentStatus != DownloadStatus.DOWNLOADING) {
                changeStatus(DownloadStatus.DOWNLOADING)
            }
            Log.d(TAG, "setProgress Degree= $progressDegree")
            invalidate()
        }
    }

    /**
     * Animated paths are NORMAL or PAUSE to DOWNLOADING, DOWNLOADING to PAUSE and DOWNLOADING to
     * FINISH. FINISH from any other state and every NORMAL request snap at once. Any other pairing
     * only updates currentStatus, which is assigned last in each branch because the branch tests
     * the old value.
     */
    fun changeStatus(status: DownloadStatus) {
        Log.d(TAG, "changeStatus:${currentStatus} -> ${status}")
        when (status) {
            DownloadStatus.DOWNLOADING -> {
                if (this@LoadingCircleView.currentStatus == DownloadStatus.NORMAL) {
                    animateToDownloading()
                } else if (this@LoadingCircleView.currentStatus == DownloadStatus.PAUSE) {
                    animateResumeDownloading()
                }
                currentStatus = status
            }
            DownloadStatus.PAUSE -> {
                if (this@LoadingCircleView.currentStatus == DownloadStatus.DOWNLOADING) {
                    animateToPause()
                }
                currentStatus = status
            }
            DownloadStatus.FINISH -> {
                if (this@LoadingCircleView.currentStatus == DownloadStatus.DOWNLOADING) {
                    animateToFinish()
                } else {
                    // Cancel first so a running transition can't overwrite the snapped color and
                    // radius on a later frame.
                    transitionAnimator?.cancel()
                    bgPaint.color = colorFinish
                    circleRadius = constRadius
                    // A zero alpha hides the wedge but keeps progressDegree.
                    arcPaint.alpha = 0
                    invalidate()
                }
                currentStatus = status
            }
            DownloadStatus.NORMAL -> {
                transitionAnimator?.cancel()
                bgPaint.color = colorGrayBg
                circleRadius = constRadius
                arcPaint.alpha = 0
                // Clearing progress here means the next DOWNLOADING wedge starts from zero instead
                // of the old angle.
                downloadProgress = 0
                progressDegree = 0f
                invalidate()
                currentStatus = status
            }
        }
    }

    /**
     * Over 167 ms the circle shrinks to 90% while the background turns from gray to green and the
     * arc fades in from transparent.
     */
    private fun animateToDownloading() {
        val bgColorAnimFrom = colorGrayBg
        val bgColorAnimTo = colorGreenBg
        val bgColorInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        val radiusInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
        val arcColorAnimFrom = colorTransparent
        val arcColorAnimTo = colorGreenArc
        val arcColorInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
        animateTransition(
            bgColorAnimFrom, bgColorAnimTo, bgColorInterpolator,
            1.0f, 0.9f, radiusInterpolator,
            arcColorAnimFrom, arcColorAnimTo, arcColorInterpolator,
            167L
        )
    }

    /**
     * Same as animateToDownloading, except the arc starts from the paused gray instead of
     * transparent.
     */
    private fun animateResumeDownloading() {
        val bgColorAnimFrom = colorGrayBg
        val bgColorAnimTo = colorGreenBg
        val bgColorInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        val radiusInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
        val arcColorAnimFrom = colorGrayArc
        val arcColorAnimTo = colorGreenArc
        val arcColorInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
        animateTransition(
            bgColorAnimFrom, bgColorAnimTo, bgColorInterpolator,
            1.0f, 0.9f, radiusInterpolator,
            arcColorAnimFrom, arcColorAnimTo, arcColorInterpolator,
            167L
        )
    }

    /**
     * Reverses the downloading look over 500 ms: radius back to full size and both colors from
     * green to gray.
     */
    private fun animateToPause() {
        val bgColorAnimFrom = colorGreenBg
        val bgColorAnimTo = colorGrayBg
        val bgColorInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.33f, 1f)
        val radiusInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.33f, 1f)
        val arcColorAnimFrom = colorGreenArc
        val arcColorAnimTo = colorGrayArc
        val arcColorInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.33f, 1f)
        animateTransition(
            bgColorAnimFrom, bgColorAnimTo, bgColorInterpolator,
            0.9f, 1.0f, radiusInterpolator,
            arcColorAnimFrom, arcColorAnimTo, arcColorInterpolator,
            500L
        )
    }

    /**
     * Over 500 ms the radius returns to full, the background moves to the finish color and the arc
     * fades to transparent.
     */
    private fun animateToFinish() {
        val bgColorAnimFrom = colorGreenBg
        val bgColorAnimTo = colorFinish
        val bgColorInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        val radiusInterpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        val arcColorAnimFrom = colorGreenArc
        val arcColorAnimTo = colorTransparent
        val arcColorInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
        animateTransition(
            bgColorAnimFrom, bgColorAnimTo, bgColorInterpolator,
            0.9f, 1.0f, radiusInterpolator,
            arcColorAnimFrom, arcColorAnimTo, arcColorInterpolator,
            500L
        )
    }

    private fun animateTransition(
        bgColorAnimFrom: Int,
        bgColorAnimTo: Int,
        bgColorInterpolator: TimeInterpolator,
        radiusAnimFrom: Float,
        radiusAnimTo: Float,
        radiusInterpolator: TimeInterpolator,
        arcColorAnimFrom: Int,
        arcColorAnimTo: Int,
        arcColorInterpolator: TimeInterpolator,
        animDuration: Long
    ) {
        // The background animator also writes arcPaint.color on each frame, so arcPaint.color is
        // set by both this animator and the arc animator.
        val bgColorAnimator = ValueAnimator.ofArgb(bgColorAnimFrom, bgColorAnimTo)
            .apply { interpolator = bgColorInterpolator }
        bgColorAnimator.addUpdateListener { animatorValue ->
            val color = animatorValue.animatedValue as Int
            bgPaint.color = color
            arcPaint.color = color
            invalidate()
        }
        val radiusAnimator = ValueAnimator.ofFloat(radiusAnimFrom, radiusAnimTo)
            .apply { interpolator = radiusInterpolator }
        radiusAnimator.addUpdateListener { animation: ValueAnimator ->
            circleRadius = (animation.animatedValue as Float) * constRadius
            Log.d(TAG, "setAnimation:radius  " + constRadius)
            invalidate()
        }
        val arcColorAnimator = ValueAnimator.ofArgb(arcColorAnimFrom, arcColorAnimTo)
            .apply { interpolator = arcColorInterpolator }
        arcColorAnimator.addUpdateListener { animatorValue ->
            arcPaint.color = animatorValue.animatedValue as Int
            invalidate()
        }
        // Cancelling the previous set means only one transition drives the paints and radius at a
        // time.
        transitionAnimator?.cancel()
        val animatorSet = AnimatorSet()
        transitionAnimator = animatorSet
        animatorSet.apply {
            // A duration set on the AnimatorSet applies to all three child animators.
            duration = animDuration
            playTogether(bgColorAnimator, radiusAnimator, arcColorAnimator)
            start()
        }
    }

    /**
     * Inner classes are needed to reach the view's resources; the green providers are objects
     * because they only read RingtoneColorUtils.
     */
    private inner class GrayBgColorProvider :
        () -> Int {
        override fun invoke(): Int {
            // A null theme resolves the color without theme attributes.
            return resources.getColor(
                R.color.ringtone_item_progress_back_color_not_download,
                null
            )
        }
    }

    private inner class GrayArcColorProvider :
        () -> Int {
        override fun invoke(): Int {
            return resources.getColor(R.color.ringtone_item_progress_arc_color_pause, null)
        }
    }

    private object GreenBgColorProvider : () -> Int {
        override fun invoke(): Int {
            return RingtoneColorUtils.downloadingBackColor
        }
    }

    private object GreenArcColorProvider : () -> Int {
        override fun invoke(): Int {
            return RingtoneColorUtils.downloadingArcColor
        }
    }

    private inner class FinishColorProvider :
        () -> Int {
        override fun invoke(): Int {
            return resources.getColor(R.color.ringtone_item_progress_color_finish, null)
        }
    }

    private inner class TransparentColorProvider :
        () -> Int {
        override fun invoke(): Int {
            return resources.getColor(R.color.ringtone_item_progress_transparent, null)
        }
    }

    /**
     * NORMAL is not downloaded, DOWNLOADING is in progress, PAUSE is paused and FINISH is
     * complete; setSelected and setUnselected only act in FINISH.
     */
    enum class DownloadStatus {
        NORMAL, DOWNLOADING, PAUSE, FINISH
    }

    companion object {
        private const val TAG = "LoadingCircleView"
    }
}
