/*
 * Draws a circle inside a box centred in the view, with four labels on its sides whose alpha
 * follows the circle's position. The user can drag the circle, or tap so it springs to the tap
 * point. Each touch step or spring frame ends in updateOffsetState, which turns the centre offset
 * into ratios of the border range, reports them to onTouchZoneListener, sets the label alphas and
 * maps the position to a grid cell in RingtoneResManager. The borders come from onSizeChanged, so
 * ratios and grid cells only make sense after the first layout. start plays the shrinking intro,
 * stop hides and recentres the circle, and reset fades the label breathing down to the drag-driven
 * alphas.
 */
package com.heytap.lab.ringtone.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.DeviceTypeUtils
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.extensions.isTouchedOnRect
import com.heytap.lab.utils.extensions.mixFloat
import com.heytap.lab.utils.extensions.mixInt
import com.heytap.lab.utils.extensions.setMarginTop
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Ringtone Edit View, including a movable circle and 4 text
 */
class EditView : BreathView {
    /**
     * Stroke widths in pixels. The scale animators divide the mixed width by the current scale
     * because the stroke is drawn inside the scaled view, so at scale 1.5 a 9dp target is set as
     * 6dp.
     */
    private val strokeMax = DisplayUtil.dpToPx(9f)
    private val strokeMin = DisplayUtil.dpToPx(3f)

    /**
     * Circle translation captured on ACTION_DOWN; handleTouchMove adds the finger delta to it.
     */
    private var mCircleStartX = 0f
    private var mCircleStartY = 0f

    /**
     * Tap-to-move springs on the circle's translation. Only the constructors create them, and they
     * are set to null on detach.
     */
    private var mSpringAnimationX: SpringAnimation? = null
    private var mSpringAnimationY: SpringAnimation? = null
    /**
     * Offset of the circle centre from the view centre, in pixels. It is kept equal to the
     * circle's translation and is read by updateOffsetState and updateGridIndex.
     */
    private var mOffsetX = 0f
    private var mOffsetY = 0f
    /**
     * Symmetric limits for the offsets: half the view size minus the circle radius on each axis.
     * They stay 0 until onSizeChanged runs.
     */
    private var mRightBorder = 0f
    private var mLeftBorder = 0f
    private var mTopBorder = 0f
    private var mBottomBorder = 0f

    /**
     * Chooses between stacked one-em side labels and rotated side labels; read in the constructor
     * and in onSizeChanged.
     */
    private var mIsSimpleLayout = true

    /**
     * Radius taken from the max circle dimension and used for borders and grid cells, not the
     * drawn size, which changes with scale.
     */
    private var mCircleRadius = 0
    private var mCircleMaxSize = 0
    /**
     * Reused buffer passed to isTouchedOnRect on each ACTION_DOWN.
     */
    private val mLocationBuffer: IntArray = IntArray(2)
    /**
     * Last grid cell passed to setGrid. Because these start at 0, a first computed cell of (0, 0)
     * counts as unchanged and is not sent.
     */
    private var mGridX: Int? = 0
    private var mGridY: Int? = 0

    /**
     * Null when the circle background is not a GradientDrawable, in which case every stroke update
     * is skipped.
     */
    private var circleDrawable: GradientDrawable? = null

    /**
     * Alpha currently shown by each label, written to the views only by applyTextAlphas. The
     * targets below come from the drag position, and the stop-breath fade never lowers a label
     * below its target.
     */
    private var mAlphaSimple = ALPHA_MIN
    private var mAlphaEase = ALPHA_MIN
    private var mAlphaAbundant = ALPHA_MIN
    private var mAlphaExcited = ALPHA_MIN

    // target text alpha
    private var mTargetAlphaSimple = ALPHA_MIN
    private var mTargetAlphaEase = ALPHA_MIN
    private var mTargetAlphaAbundant = ALPHA_MIN
    private var mTargetAlphaExcited = ALPHA_MIN

    /**
     * Label alphas captured by reset when the breathing set is cancelled; the stop-breath fade
     * starts from these values.
     */
    private var mSavedAlphaSimple = 0f
    private var mSavedAlphaEase = 0f
    private var mSavedAlphaAbundant = 0f
    private var mSavedAlphaExcited = 0f

    /**
     * Builds the view in a fixed order. Inflating first lets every findViewById find its child.
     * The text appearance goes before updateTextSize so the computed size replaces the style's
     * size. Then the animators are created, which look up the same children. The circle starts at
     * CIRCLE_SCALE_MAX with the full stroke, which matches the first frame of the intro animation.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_ringtone_edit, this)
        var textAppearanceResId = R.style.RingtoneEditBigText
        // A Traditional Chinese language or region switches to the TC text style and pushes the
        // excited label down by 10dp.
        if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) ||
                DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) {
            textAppearanceResId = R.style.RingtoneEditBigTextTC
            findViewById<View>(R.id.ringtone_txt_excited).setMarginTop(DisplayUtil.dpToPx(10f))
        }
        findViewById<TextView>(R.id.ringtone_txt_simple).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_ease).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_abundant).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_excited).setTextAppearance(textAppearanceResId)
        val circleBackground = findViewById<View>(R.id.ringtone_edit_circle).background
        if (circleBackground is GradientDrawable) {
            circleDrawable = circleBackground
        }
        updateTextSize()
        mIsSimpleLayout = DeviceTypeUtils.isSimpleLayoutDevice(BaseApp.INSTANCE)
        // One em per line stacks the side labels' characters vertically. Otherwise the labels are
        // rotated, and onSizeChanged shifts them back to their edges.
        if (mIsSimpleLayout) {
            findViewById<TextView>(R.id.ringtone_txt_simple).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_simple).gravity = Gravity.START or Gravity.CENTER_VERTICAL
            findViewById<TextView>(R.id.ringtone_txt_abundant).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_abundant).gravity = Gravity.END
        } else {
            findViewById<TextView>(R.id.ringtone_txt_simple).rotation = -90f
            findViewById<TextView>(R.id.ringtone_txt_abundant).rotation = 90f
        }
        // All labels start at ALPHA_MIN, the same value updateOffsetState gives for a centred
        // circle.
        findViewById<TextView>(R.id.ringtone_txt_simple).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_ease).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_abundant).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_excited).alpha = ALPHA_MIN
        initBreathStopAnimator()
        initTextBreathAnimators()
        initScaleAnimators()
        setupSpringAnimations()
        // initialize the scale and the stroke
        findViewById<View>(R.id.ringtone_edit_circle).scaleX = CIRCLE_SCALE_MAX
        findViewById<View>(R.id.ringtone_edit_circle).scaleY = CIRCLE_SCALE_MAX
        circleDrawable?.setStroke(strokeMax, Color.WHITE)
    }

    /**
     * Same setup sequence as the one-argument constructor, with the layout attributes passed to
     * the parent.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_ringtone_edit, this)
        var textAppearanceResId = R.style.RingtoneEditBigText
        if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) ||
                DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) {
            textAppearanceResId = R.style.RingtoneEditBigTextTC
            findViewById<View>(R.id.ringtone_txt_excited).setMarginTop(DisplayUtil.dpToPx(10f))
        }
        findViewById<TextView>(R.id.ringtone_txt_simple).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_ease).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_abundant).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_excited).setTextAppearance(textAppearanceResId)
        val circleBackground = findViewById<View>(R.id.ringtone_edit_circle).background
        if (circleBackground is GradientDrawable) {
            circleDrawable = circleBackground
        }
        updateTextSize()
        mIsSimpleLayout = DeviceTypeUtils.isSimpleLayoutDevice(BaseApp.INSTANCE)
        if (mIsSimpleLayout) {
            findViewById<TextView>(R.id.ringtone_txt_simple).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_simple).gravity = Gravity.START or Gravity.CENTER_VERTICAL
            findViewById<TextView>(R.id.ringtone_txt_abundant).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_abundant).gravity = Gravity.END
        } else {
            findViewById<TextView>(R.id.ringtone_txt_simple).rotation = -90f
            findViewById<TextView>(R.id.ringtone_txt_abundant).rotation = 90f
        }
        findViewById<TextView>(R.id.ringtone_txt_simple).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_ease).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_abundant).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_excited).alpha = ALPHA_MIN
        initBreathStopAnimator()
        initTextBreathAnimators()
        initScaleAnimators()
        setupSpringAnimations()
        // initialize the scale and the stroke
        findViewById<View>(R.id.ringtone_edit_circle).scaleX = CIRCLE_SCALE_MAX
        findViewById<View>(R.id.ringtone_edit_circle).scaleY = CIRCLE_SCALE_MAX
        circleDrawable?.setStroke(strokeMax, Color.WHITE)
    }

    /**
     * Same setup sequence again, with a default style attribute also passed to the parent.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_ringtone_edit, this)
        var textAppearanceResId = R.style.RingtoneEditBigText
        if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) ||
                DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) {
            textAppearanceResId = R.style.RingtoneEditBigTextTC
            findViewById<View>(R.id.ringtone_txt_excited).setMarginTop(DisplayUtil.dpToPx(10f))
        }
        findViewById<TextView>(R.id.ringtone_txt_simple).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_ease).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_abundant).setTextAppearance(textAppearanceResId)
        findViewById<TextView>(R.id.ringtone_txt_excited).setTextAppearance(textAppearanceResId)
        val circleBackground = findViewById<View>(R.id.ringtone_edit_circle).background
        if (circleBackground is GradientDrawable) {
            circleDrawable = circleBackground
        }
        updateTextSize()
        mIsSimpleLayout = DeviceTypeUtils.isSimpleLayoutDevice(BaseApp.INSTANCE)
        if (mIsSimpleLayout) {
            findViewById<TextView>(R.id.ringtone_txt_simple).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_simple).gravity = Gravity.START or Gravity.CENTER_VERTICAL
            findViewById<TextView>(R.id.ringtone_txt_abundant).setEms(1)
            findViewById<TextView>(R.id.ringtone_txt_abundant).gravity = Gravity.END
        } else {
            findViewById<TextView>(R.id.ringtone_txt_simple).rotation = -90f
            findViewById<TextView>(R.id.ringtone_txt_abundant).rotation = 90f
        }
        findViewById<TextView>(R.id.ringtone_txt_simple).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_ease).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_abundant).alpha = ALPHA_MIN
        findViewById<TextView>(R.id.ringtone_txt_excited).alpha = ALPHA_MIN
        initBreathStopAnimator()
        initTextBreathAnimators()
        initScaleAnimators()
        setupSpringAnimations()
        // initialize the scale and the stroke
        findViewById<View>(R.id.ringtone_edit_circle).scaleX = CIRCLE_SCALE_MAX
        findViewById<View>(R.id.ringtone_edit_circle).scaleY = CIRCLE_SCALE_MAX
        circleDrawable?.setStroke(strokeMax, Color.WHITE)
    }

    /**
     * Cancels both springs and drops them. Only constructors create them, so tap-to-move stays
     * inactive if the view is attached again; the ?. calls elsewhere then do nothing.
     */
    override fun onDetachedFromWindow() {
        mSpringAnimationX?.let {
            it.removeUpdateListener { _, _, _ -> }
            it.cancel()
            mSpringAnimationX = null
        }
        mSpringAnimationY?.let {
            it.removeUpdateListener { _, _, _ -> }
            it.cancel()
            mSpringAnimationY = null
        }
        super.onDetachedFromWindow()
    }

    private fun updateTextSize() {
        // Base size of 50dp scaled by a factor from RingtoneCommonUtils, applied to all four
        // labels in dp units.
        val textSize = 50f * RingtoneCommonUtils.computeBigTxtTextSizeScale(context)
        findViewById<TextView>(R.id.ringtone_txt_ease).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                textSize)
        findViewById<TextView>(R.id.ringtone_txt_excited).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                textSize)
        findViewById<TextView>(R.id.ringtone_txt_abundant).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                textSize)
        findViewById<TextView>(R.id.ringtone_txt_simple).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                textSize)
    }

    private fun initScaleAnimators() {
        // Intro shrink from CIRCLE_SCALE_MAX (2.5) to CIRCLE_SCALE_MIN (1.0) over one second. It
        // also makes the circle visible, which stop hides.
        mStartScaleMinAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val scale = mixFloat(CIRCLE_SCALE_MAX, CIRCLE_SCALE_MIN, animatedFraction)
                findViewById<View>(R.id.ringtone_edit_circle).scaleX = scale
                findViewById<View>(R.id.ringtone_edit_circle).scaleY = scale
                circleDrawable?.let {
                    // On-screen stroke goes from strokeMax to strokeMin. Dividing by scale cancels
                    // the view scaling, so at the end 3dp / 1.0 is set as 3dp.
                    val stroke = mixInt(strokeMax, strokeMin, animatedValue as Float) / scale
                    it.setStroke(stroke.toInt(), Color.WHITE)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<View>(R.id.ringtone_edit_circle).visibility = VISIBLE
                }
            })
            duration = SCALE_START_DURATION
            interpolator = RingtonePaths.interpolator
        }
        // Release animation: scale goes from the held 1.5 back to 1.0 while the stroke thins to
        // strokeMin.
        mTouchScaleMinAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val scale = mixFloat(CIRCLE_SCALE_TOUCH_MIN, CIRCLE_SCALE_MIN, animatedFraction)
                findViewById<View>(R.id.ringtone_edit_circle).scaleX = scale
                findViewById<View>(R.id.ringtone_edit_circle).scaleY = scale
                circleDrawable?.let {
                    val stroke = mixInt(strokeMax, strokeMin, animatedFraction) / scale
                    it.setStroke(stroke.toInt(), Color.WHITE)
                }
            }
            duration = SCALE_TOUCH_DURATION
            interpolator = RingtonePaths.interpolator
        }
        // Press animation on the circle: scale goes from 1.0 up to the held 1.5 while the stroke
        // thickens. The end value of 9dp / 1.5 is set as 6dp.
        mTouchScaleMaxAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val scale = mixFloat(CIRCLE_SCALE_MIN, CIRCLE_SCALE_TOUCH_MIN, animatedFraction)
                findViewById<View>(R.id.ringtone_edit_circle).scaleX = scale
                findViewById<View>(R.id.ringtone_edit_circle).scaleY = scale
                circleDrawable?.let {
                    val stroke = mixInt(strokeMin, strokeMax, animatedFraction) / scale
                    it.setStroke(stroke.toInt(), Color.WHITE)
                }
            }
            duration = SCALE_TOUCH_DURATION
            interpolator = RingtonePaths.interpolator
        }
    }

    private fun initBreathStopAnimator() {
        // Uses animatedFraction, which runs from 0 to 1 over the 400 ms, not the declared 1-to-0
        // values. Each label fades from its saved alpha toward ALPHA_MIN but is held at its drag
        // target. For example, saved 0.9 with target 0.5 ends at 0.5 instead of 0.3.
        mTextStopBreathAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = TEXT_STOP_DURATION
            addUpdateListener {
                val animFraction = it.animatedFraction
                val simpleAlpha = mixFloat(mSavedAlphaSimple, ALPHA_MIN, animFraction)
                val easeAlpha = mixFloat(mSavedAlphaEase, ALPHA_MIN, animFraction)
                val abundantAlpha = mixFloat(mSavedAlphaAbundant, ALPHA_MIN, animFraction)
                val excited = mixFloat(mSavedAlphaExcited, ALPHA_MIN, animFraction)
                mAlphaSimple = max(mTargetAlphaSimple, simpleAlpha)
                mAlphaEase = max(mTargetAlphaEase, easeAlpha)
                mAlphaAbundant = max(mTargetAlphaAbundant, abundantAlpha)
                mAlphaExcited = max(mTargetAlphaExcited, excited)
                applyTextAlphas()
            }
            addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also fires after cancel, so the flag is set whether the fade
                // finishes or is cancelled.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mIsBreathAnimStoppedByUser = true
                }
            })
        }
    }

    private fun initTextBreathAnimators() {
        // One breath animator per label, with second arguments 0, 200, 400 and 600. The set plays
        // all four together with one shared interpolator. Nothing plays when
        // mTextBreathAnimatorSet is null.
        val simpleAnimator = createBreathAnimator(findViewById(R.id.ringtone_txt_simple), 0L)
        val easeAnimator = createBreathAnimator(findViewById(R.id.ringtone_txt_ease),
                200L)
        val abundantAnimator = createBreathAnimator(findViewById(R.id.ringtone_txt_abundant),
                400L)
        val excitedAnimator = createBreathAnimator(findViewById(R.id.ringtone_txt_excited),
                600L)
        mTextBreathAnimatorSet?.let {
            it.play(simpleAnimator).with(easeAnimator).with(abundantAnimator).with(excitedAnimator)
            it.interpolator = AccelerateDecelerateInterpolator()
        }
    }

    /**
     * Recomputes the borders for the new size and rescales the circle offset. The view translation
     * is set directly, so the listener and the grid are not updated here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!mIsSimpleLayout) {
            // A rotated view turns around its centre, so shifting by half the width-height
            // difference moves the label back to its edge. A 300 by 100 label gives -100 for the
            // left label and +100 for the right.
            findViewById<TextView>(R.id.ringtone_txt_simple).translationX =
                    -(findViewById<TextView>(R.id.ringtone_txt_simple).measuredWidth - findViewById<TextView>(R.id.ringtone_txt_simple).measuredHeight) * 0.5f
            findViewById<TextView>(R.id.ringtone_txt_abundant).translationX =
                    (findViewById<TextView>(R.id.ringtone_txt_abundant).measuredWidth - findViewById<TextView>(R.id.ringtone_txt_abundant).measuredHeight) * 0.5f
        }
        mCircleMaxSize = resources.getDimensionPixelSize(R.dimen.ringtone_edit_circle_max_wh)
        mCircleRadius = mCircleMaxSize / 2
        // Width 1080 with a 200px circle gives borders of -440 to 440.
        mRightBorder = width * 0.5f - mCircleRadius
        mLeftBorder = -mRightBorder
        mBottomBorder = height * 0.5f - mCircleRadius
        mTopBorder = -mBottomBorder
        // keep the same position
        val previousCenterOffsetRatioX = (-w + oldw) * mOffsetX / width
        val previousCenterOffsetRatioY = (-h + oldh) * mOffsetY / height
        mOffsetX -= previousCenterOffsetRatioX
        mOffsetY -= previousCenterOffsetRatioY
        findViewById<View>(R.id.ringtone_edit_circle).translationX = mOffsetX
        findViewById<View>(R.id.ringtone_edit_circle).translationY = mOffsetY
        OLabLogger.warn(TAG, "onSizeChanged height = ${height} mRightBorder=${mRightBorder} mBottomBorder=${mBottomBorder} mCircleMaxRadius = ${mCircleRadius}")
    }

    /**
     * Down position in view coordinates, and whether that press hit the circle. A press that hit
     * it is handled as a drag until ACTION_UP, even with no movement.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    private var mTouchOnCircle = false

    /**
     * Spring frames mirror the translation into the offsets and call updateOffsetState(false),
     * because the spring has already moved the view.
     */
    private fun setupSpringAnimations() {
        // Animating mOffsetX of the draggable
        mSpringAnimationX = SpringAnimation(findViewById(R.id.ringtone_edit_circle), DynamicAnimation.TRANSLATION_X).apply {
            // A damping ratio of 1.5 is above 1, so the spring settles at its target without
            // overshooting; stiffness is 100.
            spring = SpringForce().apply {
                // Setting up the spring
                dampingRatio = WOBBLY_STIFFNESS
                stiffness = LOW_STIFFNESS
            }
            setStartVelocity(0f)
            addUpdateListener { _, value, _ ->
                mOffsetX = value
                updateOffsetState(false)
            }
        }
        mSpringAnimationY = SpringAnimation(findViewById(R.id.ringtone_edit_circle), DynamicAnimation.TRANSLATION_Y).apply {
            spring = SpringForce().apply {
                // Setting up the spring
                dampingRatio = WOBBLY_STIFFNESS
                stiffness = LOW_STIFFNESS
            }
            setStartVelocity(0f)
            addUpdateListener { _, value, _ ->
                mOffsetY = value
                updateOffsetState(false)
            }
        }
    }

    /**
     * Receives the offset ratios on each drag move, spring frame, stop and adjustForNavigationBar
     * recentring. While the borders are set, each ratio runs from -1 at the left or top border to
     * 1 at the right or bottom.
     */
    var onTouchZoneListener: TouchZoneListener? = null

    interface TouchZoneListener {
        fun onTouchZoneChanged(xRatioOfWidth: Float, yRatioOfHeight: Float)
    }

    /**
     * Returns true for every event, null included, so child views never receive touches. Only
     * ACTION_DOWN, ACTION_UP and ACTION_MOVE change state.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mCircleStartX = findViewById<View>(R.id.ringtone_edit_circle).translationX
                mDownY = ev.y
                mCircleStartY = findViewById<View>(R.id.ringtone_edit_circle).translationY
                // The hit test compares raw screen coordinates against the circle's on-screen
                // rectangle.
                mTouchOnCircle = findViewById<View>(R.id.ringtone_edit_circle).isTouchedOnRect(ev.rawX.toInt(),
                        ev.rawY.toInt(), mLocationBuffer)
                breathListener?.onAction()
                // Stopping the springs lets a drag or a new tap start from wherever the circle
                // currently is.
                mSpringAnimationX?.cancel()
                mSpringAnimationY?.cancel()
                if (mTouchOnCircle) {
                    mTouchScaleMaxAnim?.start()
                }
            }
            // A press that started off the circle is a tap. The circle springs so its centre goes
            // to the tap point relative to the view centre, clamped to the borders.
            MotionEvent.ACTION_UP -> {
                if (mTouchOnCircle) {
                    mTouchOnCircle = false
                    mTouchScaleMinAnim?.start()
                } else {
                    mDownX = ev.x
                    mCircleStartX = findViewById<View>(R.id.ringtone_edit_circle).translationX
                    mDownY = ev.y
                    mCircleStartY = findViewById<View>(R.id.ringtone_edit_circle).translationY
                    // With width 1080, tap x 900 gives 360, inside the 440 border; tap x 1050
                    // gives 510, which is clamped to 440.
                    val finalX = MathUtils.clamp(mDownX - width * 0.5f, mLeftBorder, mRightBorder)
                    mSpringAnimationX?.animateToFinalPosition(finalX)
                    val finalY = MathUtils.clamp(mDownY - height * 0.5f, mTopBorder, mBottomBorder)
                    mSpringAnimationY?.animateToFinalPosition(finalY)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                handleTouchMove(ev)
            }
        }
        return true
    }

    /**
     * Moves the circle only for presses that began on it. Offset = start translation + finger
     * delta, clamped to the borders on each axis.
     */
    private fun handleTouchMove(ev: MotionEvent) {
        if (mTouchOnCircle) {
            val offsetX = ev.x - mDownX
            val offsetY = ev.y - mDownY
            mOffsetX = mCircleStartX + offsetX
            mOffsetX = when {
                mOffsetX <= mLeftBorder -> mLeftBorder
                mOffsetX >= mRightBorder -> mRightBorder
                else -> mOffsetX
            }
            mOffsetY = mCircleStartY + offsetY
            mOffsetY = when {
                mOffsetY <= mTopBorder -> mTopBorder
                mOffsetY >= mBottomBorder -> mBottomBorder
                else -> mOffsetY
            }
            // Magnet effect when draggable moving close to the center (0, 0).
            if (sqrt(abs(mOffsetX) * abs(mOffsetX) + abs(mOffsetY) * abs(mOffsetY)) <= mAdsorptionDistance * 2) {
                // Snaps to the centre when the straight-line distance from it is at most twice
                // mAdsorptionDistance; with that field at 20, any point within 40px snaps.
                mOffsetX = 0f
                mOffsetY = 0f
            }
            // Passes true because no spring moves the view here, so updateOffsetState must write
            // the translation itself.
            updateOffsetState(true)
        }
    }

    /**
     * Recomputes the vertical borders for the given edit height and moves the circle back to the center.
     */
    fun adjustForNavigationBar(editHeight: Int) {
        // Non-positive heights are ignored and leave the borders unchanged.
        if (editHeight <= 0) {
            return
        }
        requestLayout()
        // Only the vertical borders change. If the following layout changes the view size,
        // onSizeChanged recomputes them from the view height.
        mBottomBorder = editHeight * 0.5f - mCircleRadius
        mTopBorder = -mBottomBorder
        // Recentres only when neither offset is zero, then updates the listener and the grid
        // through updateOffsetState.
        if (mOffsetX != 0f && mOffsetY != 0f) {
            mOffsetX = 0f
            mOffsetY = 0f
            updateOffsetState(true)
        }
        OLabLogger.warn(TAG, "adjustNavigationBar mBottomBorder=${mBottomBorder} height=${height} editHeight=${editHeight}")
    }

    /**
     * Central state update for drag, spring, stop and recentring: offset to ratio, listener, label
     * alphas, then grid cell. fromUser means no animation owns the translation, so it is written
     * here.
     */
    private fun updateOffsetState(fromUser: Boolean) {
        // Ratio of the offset to the positive border; -220 with a 440 border gives -0.5. Before
        // onSizeChanged both values are 0, and 0/0 gives NaN.
        val xRatioOfWidth = mOffsetX / mRightBorder
        val yRatioOfHeight = mOffsetY / mBottomBorder
        onTouchZoneListener?.onTouchZoneChanged(xRatioOfWidth, yRatioOfHeight)
        if (fromUser) {
            findViewById<View>(R.id.ringtone_edit_circle).translationX = mOffsetX
            findViewById<View>(R.id.ringtone_edit_circle).translationY = mOffsetY
        }
        // set text alpha
        val absRatioXOfDraggable = abs(xRatioOfWidth)
        val absRatioYOfDraggable = abs(yRatioOfHeight)
        // The ratio magnitude mixes ALPHA_MIN toward ALPHA_MAX, so a centred circle leaves every
        // label at ALPHA_MIN.
        val alphaX = mixFloat(ALPHA_MIN, ALPHA_MAX, absRatioXOfDraggable)
        val alphaY = mixFloat(ALPHA_MIN, ALPHA_MAX, absRatioYOfDraggable)

        // Left of centre lights the simple label and right lights abundant. Above centre (negative
        // y) lights excited and below lights ease. The opposite label drops to ALPHA_MIN, and an
        // offset of exactly 0 takes the else branch.
        if (mOffsetX < 0) {
            mTargetAlphaSimple = alphaX
            mTargetAlphaAbundant = ALPHA_MIN
        } else {
            mTargetAlphaSimple = ALPHA_MIN
            mTargetAlphaAbundant = alphaX
        }
        if (mOffsetY < 0) {
            mTargetAlphaEase = ALPHA_MIN
            mTargetAlphaExcited = alphaY
        } else {
            mTargetAlphaEase = alphaY
            mTargetAlphaExcited = ALPHA_MIN
        }
        // Current alphas jump to the targets. While the stop-breath fade runs, its next frame sets
        // each label to the larger of this target and the fade value.
        mAlphaSimple = mTargetAlphaSimple
        mAlphaAbundant = mTargetAlphaAbundant
        mAlphaEase = mTargetAlphaEase
        mAlphaExcited = mTargetAlphaExcited
        applyTextAlphas()
        // redefined grid
        updateGridIndex()
    }

    private fun applyTextAlphas() {
        findViewById<TextView>(R.id.ringtone_txt_simple).alpha = mAlphaSimple
        findViewById<TextView>(R.id.ringtone_txt_abundant).alpha = mAlphaAbundant
        findViewById<TextView>(R.id.ringtone_txt_excited).alpha = mAlphaExcited
        findViewById<TextView>(R.id.ringtone_txt_ease).alpha = mAlphaEase
    }

    /**
     * Runs when either the zone row count or the column count is set. Cell index = floor(count *
     * (offset + half size - radius) / size). With width 1080, radius 100 and 4 columns, offset
     * -440 gives 0, offset 0 gives floor(1.63) = 1, and offset 440 gives floor(3.26) = 3.
     */
    private fun updateGridIndex() {
        if (!RingtoneResManager.instance.isZoneRowUnset || !RingtoneResManager.instance.isZoneColUnset) {
            val indexX = floor(RingtoneResManager.instance.zoneCol * ((mOffsetX + width * 0.5f - mCircleRadius) / width.toFloat())).toInt()
            val indexY = floor(RingtoneResManager.instance.zoneRow * ((mOffsetY + height * 0.5f - mCircleRadius) / height.toFloat())).toInt()
            OLabLogger.warn(TAG, "resetGridIndex indexX=${indexX} indexY=${indexY} gridX=${mGridX} gridY=${mGridY}")
            // setGrid is called only when the cell changes, not on every frame.
            if (mGridX != indexX || mGridY != indexY) {
                mGridX = indexX
                mGridY = indexY
                RingtoneResManager.instance.setGrid(indexX, indexY)
            }
        }
    }

    /**
     * Stops the label breathing only if it is running. It snapshots the shown alphas first so the
     * fade starts from them, then cancels the set and starts the fade. When the set is not
     * running, nothing happens.
     */
    override fun reset() {
        mTextBreathAnimatorSet?.let {
            OLabLogger.warn(TAG, "stopBreath isRunning=${it.isRunning}")
            if (it.isRunning) {
                mSavedAlphaSimple = findViewById<TextView>(R.id.ringtone_txt_simple).alpha
                mSavedAlphaEase = findViewById<TextView>(R.id.ringtone_txt_ease).alpha
                mSavedAlphaAbundant = findViewById<TextView>(R.id.ringtone_txt_abundant).alpha
                mSavedAlphaExcited = findViewById<TextView>(R.id.ringtone_txt_excited).alpha
                it.cancel()
                mTextStopBreathAnimator?.start()
            }
        }
    }

    /**
     * Plays the intro shrink, which also makes a hidden circle visible.
     */
    override fun start() {
        mStartScaleMinAnim?.start()
    }

    /**
     * Returns the circle to its pre-intro state: springs stopped, scale CIRCLE_SCALE_MAX, full
     * stroke and hidden. It is then centred through updateOffsetState(true), which sets every
     * label to ALPHA_MIN and reports the centred position.
     */
    override fun stop() {
        mSpringAnimationX?.cancel()
        mSpringAnimationY?.cancel()
        if (null != mStartScaleMinAnim) {//View not init
            findViewById<View>(R.id.ringtone_edit_circle).scaleX = CIRCLE_SCALE_MAX
            findViewById<View>(R.id.ringtone_edit_circle).scaleY = CIRCLE_SCALE_MAX
            findViewById<View>(R.id.ringtone_edit_circle).visibility = GONE
            circleDrawable?.setStroke(strokeMax, Color.WHITE)
            mOffsetX = 0f
            mOffsetY = 0f
            updateOffsetState(true)
        }

    }

    companion object {
        private const val TAG = "EditView"
        // the min scale of ringtone circle
        const val CIRCLE_SCALE_MIN = 1.0f

        /**
         * Scale held while the finger presses the circle.
         */
        const val CIRCLE_SCALE_TOUCH_MIN = 1.5f

        /**
         * Scale before the intro and after stop; the intro shrinks from it.
         */
        const val CIRCLE_SCALE_MAX = 2.5f

        // the max alpha of ringtone text
        const val ALPHA_MAX = 1f

        // the min alpha of ringtone text
        const val ALPHA_MIN = 0.30f

        // the damping ratio of the circle spring
        private const val WOBBLY_STIFFNESS = 1.5f

        /**
         * Stiffness shared by both springs.
         */
        private const val LOW_STIFFNESS = 100f

        /**
         * Press and release scale duration in milliseconds.
         */
        private const val SCALE_TOUCH_DURATION = 300L

        /**
         * Intro shrink duration in milliseconds.
         */
        private const val SCALE_START_DURATION = 1000L

        /**
         * Duration in milliseconds of the fade that follows stopping the label breathing.
         */
        private const val TEXT_STOP_DURATION = 400L
    }

}
