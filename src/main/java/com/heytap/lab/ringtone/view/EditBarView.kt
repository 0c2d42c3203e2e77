/*
 * Implements a horizontal drag bar in which a control view slides along a track, and its offset
 * becomes a progress value from 0 to 1, with 0.5 at the centre, that subclasses receive through
 * onProgressChanged. Subclasses supply the layout and bind the four child views in initChildViews.
 * The constructors then style the two side labels, start their breathing animation and build scale
 * animators for the control. dispatchTouchEvent drives progress, updateAlphaTargets turns it into
 * label alphas and applyTextAlpha writes them out; the stop-breath animator shares those alpha
 * fields. start and stop depend on the scale animators, which onDetachedFromWindow releases.
 */
package com.heytap.lab.ringtone.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.math.MathUtils

import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.DeviceTypeUtils
import com.heytap.lab.utils.extensions.isTouchedOnRectWithFraction
import com.heytap.lab.utils.extensions.mixFloat

import kotlin.math.abs
import kotlin.math.max

abstract class EditBarView : BreathView {
    /**
     * Must be assigned by initChildViews; the constructors read mTextLeft, mTextRight and
     * mControlView right after calling it, and reading a lateinit property before assignment
     * throws.
     */
    lateinit var mDashView: View
    lateinit var mControlView: ImageView
    lateinit var mTextLeft: TextView
    lateinit var mTextRight: TextView
    /**
     * Set only when ACTION_DOWN lands on the control; MOVE and UP are ignored while it is false.
     */
    private var isTouching = false
    /**
     * Control offset and finger x captured at ACTION_DOWN; each MOVE adds the finger's travel
     * since then to the saved offset, so the control does not jump under the finger.
     */
    private var touchDownTranslationX = 0f
    private var touchDownX = 0f
    private var controlTranslationX = 0f
    /**
     * Track position: 0 at the left end, 1 at the right end, 0.5 at the centre; it starts centred
     * and stop() puts it back there.
     */
    private var progress = 0.5f
    /**
     * Alphas written to the labels; updateAlphaTargets sets them equal to the targets, and the
     * stop-breath fade may raise them above the targets.
     */
    private var leftAlpha = INITIAL_TEXT_ALPHA
    private var rightAlpha = INITIAL_TEXT_ALPHA
    /**
     * Lowest alphas the current progress allows; TextAlphaUpdateListener never writes anything
     * below these.
     */
    private var leftAlphaTarget = INITIAL_TEXT_ALPHA
    private var rightAlphaTarget = INITIAL_TEXT_ALPHA
    /**
     * Label alphas captured by reset() when the breath animation is cancelled, so the fade to
     * INITIAL_TEXT_ALPHA starts from where the breathing left them.
     */
    private var savedLeftAlpha = 0f
    private var savedRightAlpha = 0f

    /**
     * Allocated once with the view and handed to the hit test on every ACTION_DOWN.
     */
    private val locationBuffer = IntArray(2)

    /**
     * Layout inflated into this view by every constructor, before initChildViews binds its
     * children.
     */
    @LayoutRes
    abstract fun getLayout(): Int

    /**
     * Called after each drag step and from stop() with the new progress.
     */
    abstract fun onProgressChanged(progress: Float)

    /**
     * Order matters: the layout must be inflated before initChildViews binds views from it, and
     * setTextAppearance runs before applyTextSize because a text appearance can also set a size,
     * which applyTextSize then replaces.
     */
    constructor(context: Context) : super(context) {
        mTouchLeftRightPadding = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_padding_lr)
        mAdsorptionDistance = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_adsorption)
        inflate(context, getLayout(), this)
        // Traditional Chinese, by either language or region, selects the TC variant of the big
        // text style.
        val textAppearanceStyle = if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) || DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) R.style.RingtoneEditBigTextTC else R.style.RingtoneEditBigText

        initChildViews()

        mTextRight.setTextAppearance(textAppearanceStyle)
        mTextLeft.setTextAppearance(textAppearanceStyle)

        // 初始化 text alpha。
        mTextLeft.alpha = INITIAL_TEXT_ALPHA
        mTextRight.alpha = INITIAL_TEXT_ALPHA
        applyTextSize()

        initStopBreathAnimator()
        initBreathAnimators()
        // The breath set is started only if BreathView has created it, since every access to it is
        // null-safe.
        mTextBreathAnimatorSet?.start()

        // The control begins at its initial scale; initScaleAnimators only builds the shrink and
        // grow animations, which are started later.
        mControlView.scaleX = CONTROL_INITIAL_SCALE_X
        mControlView.scaleY = CONTROL_INITIAL_SCALE_Y
        initScaleAnimators()
    }

    @Suppress("UNUSED")
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mTouchLeftRightPadding = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_padding_lr)
        mAdsorptionDistance = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_adsorption)
        inflate(context, getLayout(), this)
        val textAppearanceStyle = if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) || DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) R.style.RingtoneEditBigTextTC else R.style.RingtoneEditBigText

        initChildViews()

        mTextRight.setTextAppearance(textAppearanceStyle)
        mTextLeft.setTextAppearance(textAppearanceStyle)

        mTextLeft.alpha = INITIAL_TEXT_ALPHA
        mTextRight.alpha = INITIAL_TEXT_ALPHA
        applyTextSize()

        initStopBreathAnimator()
        initBreathAnimators()
        mTextBreathAnimatorSet?.start()

        mControlView.scaleX = CONTROL_INITIAL_SCALE_X
        mControlView.scaleY = CONTROL_INITIAL_SCALE_Y
        initScaleAnimators()
    }

    @Suppress("UNUSED")
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        mTouchLeftRightPadding = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_padding_lr)
        mAdsorptionDistance = resources.getDimensionPixelSize(R.dimen.ringtone_speed_touch_adsorption)
        inflate(context, getLayout(), this)
        val textAppearanceStyle = if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) || DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) R.style.RingtoneEditBigTextTC else R.style.RingtoneEditBigText

        initChildViews()

        mTextRight.setTextAppearance(textAppearanceStyle)
        mTextLeft.setTextAppearance(textAppearanceStyle)

        mTextLeft.alpha = INITIAL_TEXT_ALPHA
        mTextRight.alpha = INITIAL_TEXT_ALPHA
        applyTextSize()

        initStopBreathAnimator()
        initBreathAnimators()
        mTextBreathAnimatorSet?.start()

        mControlView.scaleX = CONTROL_INITIAL_SCALE_X
        mControlView.scaleY = CONTROL_INITIAL_SCALE_Y
        initScaleAnimators()
    }

    /**
     * Runs inside the constructor right after inflation and must assign all four lateinit views.
     */
    abstract fun initChildViews()

    /**
     * Fades the labels from wherever reset() caught the breathing down to INITIAL_TEXT_ALPHA over
     * 400 ms, then marks the breathing as stopped by the user. The values run from 1 to 0, but the
     * listener reads animatedFraction, which still runs from 0 to 1.
     */
    private fun initStopBreathAnimator() {
        mTextStopBreathAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 400L
            addUpdateListener(TextAlphaUpdateListener(this, this@EditBarView))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mIsBreathAnimStoppedByUser = true
                }
            })
        }
    }

    /**
     * Scales the 50 dip base size by the factor from RingtoneCommonUtils; a factor of 1.2 gives
     * both labels 60 dip.
     */
    private fun applyTextSize() {
        val size = RingtoneCommonUtils.computeBigTxtTextSizeScale(context) * TEXT_BASE_SIZE
        mTextLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    /**
     * Builds three 0-to-1 animators whose listeners set the control's scale from the fraction: a
     * one-second shrink played by start(), a 300 ms shrink played on touch release and a 300 ms
     * grow played on touch down.
     */
    private fun initScaleAnimators() {
        mStartScaleMinAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(ShrinkScaleUpdateListener(this, this@EditBarView))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // stop() hides the control, so the start animation is what shows it again.
                    mControlView.visibility = View.VISIBLE
                }
            })
            duration = 1000L
            interpolator = RingtonePaths.interpolator
        }
        mTouchScaleMinAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(TouchShrinkScaleUpdateListener(this, this@EditBarView))
            duration = 300L
            interpolator = RingtonePaths.interpolator
        }
        mTouchScaleMaxAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(GrowScaleUpdateListener(this, this@EditBarView))
            duration = 300L
            interpolator = RingtonePaths.interpolator
        }
    }

    /**
     * Does nothing once onDetachedFromWindow has cleared mStartScaleMinAnim.
     */
    override fun start() {
        mStartScaleMinAnim?.start()
    }

    /**
     * Returns the control to its centred, unscaled, hidden state and reports progress 0.5, but
     * only while the start animator exists, so after detach this is a no-op.
     */
    override fun stop() {
        if (mStartScaleMinAnim != null) {
            mControlView.translationX = 0f
            mControlView.translationY = 0f
            mControlView.scaleX = CONTROL_INITIAL_SCALE_X
            mControlView.scaleY = CONTROL_INITIAL_SCALE_Y
            mControlView.visibility = View.GONE
            progress = 0.5f
            updateAlphaTargets()
            applyTextAlpha()
            onProgressChanged(progress)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-derives the offset from progress for the new width: progress 0.5 gives 0, the centre,
        // at any width, and width 1000 with progress 0.75 gives 250.
        mControlView.translationX = width * progress - width * 0.5f
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mDashView.visibility = View.VISIBLE
        // bringToFront moves a child to the end of the drawing order, so raising the dash and then
        // the control leaves the control on top of everything.
        mDashView.bringToFront()
        mControlView.bringToFront()
    }

    private fun initBreathAnimators() {
        // Passes 0L for the left label and 200L for the right, and plays both together in one set.
        val animatorLeft = createBreathAnimator(mTextLeft, 0L)
        val animatorRight = createBreathAnimator(mTextRight, 200L)
        mTextBreathAnimatorSet?.apply {
            play(animatorLeft).with(animatorRight)
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    fun handleResume() {
        // Calls BreathView's onResume, then re-shows the dash and restores the same child order as
        // onLayout.
        super.onResume()
        OLabLogger.warn("EditBarView", "onResume this=$this")
        mDashView.visibility = View.VISIBLE
        mDashView.bringToFront()
        mControlView.bringToFront()
    }

    /**
     * Splits progress at the centre. leftProgress goes from 0 to 1 as progress goes from 0 to 0.5
     * and stays at 1 beyond that, while rightProgress stays at 0 up to 0.5 and then goes from 0 to
     * 1. Progress 0.25 gives 0.5 and 0; progress 0.75 gives 1 and 0.5. The current alphas are
     * snapped to the targets, which overrides any fade value until the fade's next frame.
     */
    private fun updateAlphaTargets() {
        val leftProgress = MathUtils.clamp(progress, 0f, 0.5f) * TEXT_ALPHA_RANGE
        val rightProgress = MathUtils.clamp(progress, 0.5f, 1f) * TEXT_ALPHA_RANGE - 1f
        leftAlphaTarget = mixFloat(1f, INITIAL_TEXT_ALPHA, leftProgress)
        rightAlphaTarget = mixFloat(INITIAL_TEXT_ALPHA, 1f, rightProgress)
        leftAlpha = leftAlphaTarget
        rightAlpha = rightAlphaTarget
    }

    /**
     * Returns true for every event without calling super, so child views never receive these
     * touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownTranslationX = mControlView.translationX
                val touchTarget = mControlView
                // The hit test uses raw screen coordinates, while the drag below uses view-local
                // x.
                isTouching = touchTarget.isTouchedOnRectWithFraction(ev.rawX.toInt(), ev.rawY.toInt(), locationBuffer, CONTROL_SCALE_FACTOR, 1f)
                if (isTouching) {
                    // A hit notifies the breath listener and grows the control.
                    breathListener?.onAction()
                    mTouchScaleMaxAnim?.start()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isTouching) {
                    val moveDeltaX = ev.x - touchDownX
                    controlTranslationX = touchDownTranslationX + moveDeltaX
                    // The control may travel half the width minus the side padding in each
                    // direction; width 1000 with padding 50 gives -450 to 450.
                    val maxRange = width * 0.5f - mTouchLeftRightPadding
                    val minRange = -maxRange
                    // Clamp to the track and snap to the centre when close to it
                    controlTranslationX = when {
                        controlTranslationX >= maxRange -> maxRange
                        controlTranslationX <= minRange -> minRange
                        // The edges are checked first, so they win over the snap; any other offset
                        // within mAdsorptionDistance of 0 becomes exactly 0, which yields progress
                        // 0.5.
                        abs(controlTranslationX) <= mAdsorptionDistance -> 0f
                        else -> controlTranslationX
                    }
                    mControlView.translationX = controlTranslationX
                    // Maps the clamped offset onto 0 to 1: with a range of 450, an offset of -450
                    // gives 0, 0 gives 0.5 and 225 gives 0.75.
                    progress = (controlTranslationX / (width * 0.5f - mTouchLeftRightPadding) + 1f) * 0.5f
                    updateAlphaTargets()
                    applyTextAlpha()
                    onProgressChanged(progress)
                }
            }

            MotionEvent.ACTION_UP -> {
                // Only a drag that began on the control shrinks it on release.
                if (isTouching) {
                    isTouching = false
                    mTouchScaleMinAnim?.start()
                }
            }
        }
        return true
    }

    /**
     * Called from drags, from stop() and on every frame of the stop-breath fade.
     */
    private fun applyTextAlpha() {
        mTextLeft.alpha = leftAlpha
        mTextRight.alpha = rightAlpha
    }

    /**
     * Acts only while the breath set is running: it records the labels' alphas on screen, cancels
     * the breathing and starts the fade from those values. A second call during the fade does
     * nothing, since the set is no longer running.
     */
    override fun reset() {
        mTextBreathAnimatorSet?.let { animator ->
            OLabLogger.warn("EditBarView", "stopBreath isRunning=" + animator.isRunning)
            if (animator.isRunning) {
                savedLeftAlpha = mTextLeft.alpha
                savedRightAlpha = mTextRight.alpha
                animator.cancel()
                mTextStopBreathAnimator?.start()
            }
        }
    }

    /**
     * Cancels and drops the three scale animators, so after detach start() and stop() do nothing
     * and touches no longer change the control's scale.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mStartScaleMinAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
            mStartScaleMinAnim = null
        }
        mTouchScaleMinAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
            mTouchScaleMinAnim = null
        }
        mTouchScaleMaxAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
            mTouchScaleMaxAnim = null
        }
    }

    /**
     * Played by start(): takes the control from its initial scale down to the shrunken scale as
     * the fraction goes from 0 to 1.
     */
    private class ShrinkScaleUpdateListener(
        private val animator: ValueAnimator,
        private val view: EditBarView,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            view.mControlView.scaleX = animator.mixFloat(CONTROL_INITIAL_SCALE_X, 0.33333334f, animator.animatedFraction)
            view.mControlView.scaleY = animator.mixFloat(CONTROL_INITIAL_SCALE_Y, 0.71428573f, animator.animatedFraction)
        }
    }

    /**
     * Played on touch release; the X scale shrinks to the same end value as the start animation.
     */
    private class TouchShrinkScaleUpdateListener(
        private val animator: ValueAnimator,
        private val view: EditBarView,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            view.mControlView.scaleX = animator.mixFloat(CONTROL_INITIAL_SCALE_X, 0.33333334f, animator.animatedFraction)
            view.mControlView.scaleY = animator.mixFloat(CONTROL_INITIAL_SCALE_X, 0.71428573f, animator.animatedFraction)
        }
    }

    /**
     * Played on touch down; the X scale goes from the shrunken value back to
     * CONTROL_INITIAL_SCALE_X.
     */
    private class GrowScaleUpdateListener(
        private val animator: ValueAnimator,
        private val view: EditBarView,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            view.mControlView.scaleX = animator.mixFloat(0.33333334f, CONTROL_INITIAL_SCALE_X, animator.animatedFraction)
            view.mControlView.scaleY = animator.mixFloat(0.71428573f, CONTROL_INITIAL_SCALE_X, animator.animatedFraction)
        }
    }

    /**
     * Fades each label from its saved alpha toward INITIAL_TEXT_ALPHA but keeps the larger of that
     * value and the drag target. With a left target of 0.8 and a saved alpha of 0.5, the left
     * label reads 0.8 throughout the fade.
     */
    private class TextAlphaUpdateListener(
        private val animator: ValueAnimator,
        private val view: EditBarView,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val fraction = animation.animatedFraction
            val currentLeft = animator.mixFloat(view.savedLeftAlpha, INITIAL_TEXT_ALPHA, fraction)
            val currentRight = animator.mixFloat(view.savedRightAlpha, INITIAL_TEXT_ALPHA, fraction)
            view.leftAlpha = max(view.leftAlphaTarget, currentLeft)
            view.rightAlpha = max(view.rightAlphaTarget, currentRight)
            view.applyTextAlpha()
        }
    }

    companion object {
        private const val CONTROL_INITIAL_SCALE_X = 1f
        private const val CONTROL_INITIAL_SCALE_Y = 1.7142857f

        private const val CONTROL_SCALE_FACTOR = 3f
        private const val INITIAL_TEXT_ALPHA = 0.3f
        /**
         * Stretches each half of progress, 0 to 0.5 and 0.5 to 1, over a full 0-to-1 fraction in
         * updateAlphaTargets.
         */
        private const val TEXT_ALPHA_RANGE = 2f
        /**
         * Label size in dip before the scale factor from applyTextSize is applied.
         */
        private const val TEXT_BASE_SIZE = 50f
    }
}
