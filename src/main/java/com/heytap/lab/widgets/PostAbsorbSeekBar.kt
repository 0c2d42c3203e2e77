/*
 * Draws a horizontal seek bar as a rounded track, an optional highlight from the track start up to
 * the progress point, and a pill-shaped thumb over a shadow, and maps touches to a progress value
 * in 0..max. A touch first records its down position. Once the finger moves past the touch slop, a
 * drag starts: progress jumps to the touch point and a grow animation starts. After that, moves
 * shift the thumb by relative deltas, and the thumb snaps to configured fractional positions
 * whenever it approaches them. A short tap with no drag instead animates progress to the tap
 * point. Lifting the finger after a drag runs a release animation that shrinks the thumb and track
 * back to rest. The shared state is mProgress, thumbPosition (pixels along the travel), tracking
 * and absorbed, plus a Rebound spring fed by drag velocity that stretches the thumb. An
 * ExploreByTouchHelper exposes the whole view as one virtual node that can step forward and
 * backward by increment.
 */
package com.heytap.lab.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.garberex.appcompat.util.AttrColorUtil
import com.garberex.appcompat.util.ViewUtil
import com.garberex.appcompat.util.ColorStateListUtil
import com.facebook.rebound.BaseSpringSystem
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringListener
import com.facebook.rebound.SpringSystem
import com.heytap.lab.base.R

/**
 * The default style attribute lets a theme supply all the styleable values below; an explicit
 * style attribute in the layout XML takes priority, as resolved in init.
 */
class PostAbsorbSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.postAbsorbSeekBarStyle
) : View(context, attrs, defStyle) {

    companion object {
        /**
         * Durations in milliseconds for the grow animation run when a drag starts: the shadow
         * grows over the IN time, the thumb swells over the OUT time, and it settles after the OUT
         * delay.
         */
        const val THUMB_ANIMATION_DURITION_IN = 202L
        const val THUMB_ANIMATION_DURITION_OUT = 115L
        const val THUMB_ANIMATION_DELAY_OUT = 115L
        /**
         * Peak thumb radius during the grow animation is progressRadius times this factor; with
         * the 6 dp default that is about 10.3 dp.
         */
        const val SCALE_FACTOR = 1.722f
        /**
         * Multiplies the track half-height while dragging (1 dp grows to 2 dp by default), and
         * also scales how far a fast move stretches the thumb.
         */
        const val TRACK_HEIGHT_FACTOR = 2f
    }

    /**
     * onStartTrackingTouch2 fires both when a drag passes the slop and when a tap-triggered
     * progress animation starts; onStopTrackingTouch2 fires when either one ends.
     */
    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: PostAbsorbSeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch2(seekBar: PostAbsorbSeekBar)
        fun onStopTrackingTouch2(seekBar: PostAbsorbSeekBar)
    }

    /**
     * Setting this moves progress without animation; the value is clamped to 0..max and ignored if
     * it equals the current one.
     */
    var progress: Int
        get() = mProgress
        set(newProgress) {
            setProgress(newProgress, false);
        }

    var max: Int
        get() = mMax
        set(newMax: Int) {
            // Both checks throw IllegalArgumentException. Progress is not clamped here, so to
            // shrink max below the current progress you must lower progress first.
            require(newMax > 0) { "max cannot be greater than max" }
            require(progress <= newMax) { "progress cannot be greater than max" }
            mMax = newMax
        }

    private var mPaint: Paint = Paint()
    /**
     * Built on first use by animateProgressTo and replaced on every later call, with its listeners
     * carried over to the new set.
     */
    private var progressAnimator: AnimatorSet?= null

    /**
     * All three rects are reused on every draw so that onDraw allocates nothing.
     */
    private val trackRect = RectF()
    private val highlightRect = RectF()
    private val highlightArcRect = RectF()

    private var defStyleAttr = 0
    private var thumbColor: ColorStateList? = null
    private var progressColor: ColorStateList? = null
    private var thumbRadiusBase = 0
    private var progressRadius = 0f
    /**
     * Current thumb radius. It rests at progressRadius, is driven by the grow and release
     * animators, and is reset by resetThumbState.
     */
    private var thumbRadius = 0f
    private var thumbScaleRadius = 0f
    private var progressScaleRadius = 0f
    private var lastTouchX = 0f
    /**
     * True while the thumb is held at an absorb position; MOVE events leave it there until the
     * finger travels more than the touch slop.
     */
    private var absorbed = false
    /**
     * True during a touch drag and also while a tap-triggered progress animation runs, because
     * that animation's start listener calls onStartTrackingTouch.
     */
    private var tracking = false

    private var backgroundColor: ColorStateList? = null
    private var backgroundRadius = 0f
    /**
     * Animated half-height of the track. It also serves as the corner radius of the track and as
     * the radius of the highlight's end cap.
     */
    private var backgroundRadiusCurrent = 0f

    private var highlightColor = 0

    /**
     * Besides the shadow size, this radius sets the horizontal inset of the thumb travel on each
     * side and the default view height.
     */
    private var thumbShadowRadiusBase = 0
    private var thumbShadowRadiusCurrent = 0
    private var thumbShadowColor = 0

    private var seekBarChangeListener: OnSeekBarChangeListener? = null
    private var mProgress = 0
    private var mMax = 100
    /**
     * Step used by accessibility scroll actions. It is stored as an absolute value, so the action
     * alone decides the direction.
     */
    private var increment = 1

    /**
     * Fractions of the travel (0..1) where the thumb snaps while dragging; null disables snapping.
     */
    private var absorbValues: FloatArray? = null
    /**
     * Snap window as a fraction of the travel length: with 372 px of travel the thumb snaps within
     * about 3.3 px of a target.
     */
    private var absorbRatio = 0.009f

    /**
     * Spring value in -1..1. The sign gives the fast-move direction and the size scales the thumb
     * stretch in onDraw.
     */
    private var thumbScale = 0f
    /**
     * Thumb offset in pixels from the reading-direction start of the travel, from 0 to the travel
     * length; in RTL it grows toward the left.
     */
    private var thumbPosition = 0f
    private var touchDownX = 0f
    /**
     * Set when progress changes from code so that the next onDraw recomputes thumbPosition from
     * mProgress before the thumb is drawn.
     */
    private var needsThumbPositionUpdate = false

    private val springSystem = SpringSystem.create() as BaseSpringSystem
    private val fastMoveSpring = springSystem.createSpring()
    /**
     * Rebound origami tension 500 and friction 30 give a stiff spring that moves thumbScale
     * quickly toward -1, 0 or 1.
     */
    private val springConfig = SpringConfig.fromOrigamiTensionAndFriction(500.0, 30.0)

    private var absorbAnimatorSet = AnimatorSet()
    private var releaseAnimator: ValueAnimator? = null

    private var mTouchSlop = 0
    private var mVelocityTracker: VelocityTracker? = null

    private var progressDescription: String? = null
    private var announceRunnable: ProgressAnnouncer? = null
    private var accessibilityHelper: SeekBarAccessibilityHelper? = null

    private val supportProgressHighlight: Boolean

    init {
        // A style attribute given in the layout XML wins over the constructor's default style
        // attribute.
        val dynamicDefStyleAttr = attrs?.styleAttribute ?: 0
        this.defStyleAttr = if (dynamicDefStyleAttr != 0) dynamicDefStyleAttr else defStyle

        ViewUtil.setForceDarkAllowed(this, false)

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.PostAbsorbSeekBar, defStyle, 0)
        thumbColor = a.getColorStateList(R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarThumbColor)
        // Default dimensions are in dp, converted to whole pixels by dpToPx for the current
        // display density.
        thumbRadiusBase = a.getDimensionPixelSize(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarThumbRadius, dpToPx(4f).toInt())
        thumbScaleRadius = a.getDimensionPixelSize(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarThumbScaleRadius, dpToPx(3.67f).toInt())
            .toFloat()

        progressRadius = a.getDimensionPixelSize(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarProgressRadius, dpToPx(6f).toInt())
            .toFloat()
        progressScaleRadius = a.getDimensionPixelSize(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarProgressScaleRadius, dpToPx(7f).toInt())
            .toFloat()
        // From API 23 the progress colour list comes from the attributes; on older APIs it is
        // built from a theme colour plus a fixed disabled colour.
        progressColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            a.getColorStateList(R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarProgressColor)
        } else {
            val color: Int = AttrColorUtil.getAttrColor(context, R.attr.couiTintControlNormal, 0)
            val disabled = resources.getColor(R.color.coui_seekbar_progress_color_disabled, null)
            ColorStateListUtil.createColorStateList(color, disabled)
        }

        backgroundColor = a.getColorStateList(R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarBackgroundColor)
        backgroundRadius = a.getDimensionPixelSize(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarBackgroundRadius, dpToPx(1f).toInt())
            .toFloat()
        highlightColor =  a.getColor(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarBackgroundHighlightColor,
            resources.getColor(R.color.coui_seekbar_background_highlight_color, null))
        thumbShadowRadiusBase = a.getDimensionPixelOffset(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarThumbShadowRadius, dpToPx(14f).toInt())
        thumbShadowColor = a.getColor(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarThumbShadowColor,
            resources.getColor(R.color.coui_seekbar_thumb_shadow_color, null))
        // When the attribute is absent, a boolean resource supplies the default.
        supportProgressHighlight = a.getBoolean(
            R.styleable.PostAbsorbSeekBar_postAbsorbSeekBarSupportProgressHighlight,
            resources.getBoolean(R.bool.is_seek_bar_support_progress_highlight))

        mPaint.apply {
            this.isAntiAlias = true
            this.isDither = true
        }
        a.recycle()

        // The order matters: initAnimators bakes backgroundRadius and progressRadius into its
        // animators, so every attribute must be read before it runs.
        initAccessibility()
        resetThumbState()
        initAnimators()
    }

    private fun initAnimators() {
        fastMoveSpring.setSpringConfig(springConfig)
        fastMoveSpring.addListener(object : SpringListener {
            override fun onSpringUpdate(spring: Spring) {
                // Once thumbScale equals the spring's target, later updates are skipped. While the
                // view is disabled, the stretch is forced to 0 instead of following the spring.
                if (thumbScale.toDouble() != spring.endValue) {
                    if (isEnabled) {
                        thumbScale = spring.currentValue.toFloat()
                        invalidate()
                    } else {
                        thumbScale = 0f
                        invalidate()
                    }
                }
            }

            override fun onSpringEndStateChange(spring: Spring) {}

            override fun onSpringAtRest(spring: Spring) {}

            override fun onSpringActivate(spring: Spring) {}
        })

        val interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)
        // Setting the interpolator on the AnimatorSet applies it to all three child animators.
        absorbAnimatorSet.interpolator = interpolator

        // First phase of the drag-start grow: over 115 ms the track half-height doubles and the
        // thumb swells from progressRadius to progressRadius × 1.722.
        val rColorOut: ValueAnimator = ValueAnimator.ofFloat(
            backgroundRadius, backgroundRadius * TRACK_HEIGHT_FACTOR).apply {
            duration = THUMB_ANIMATION_DURITION_OUT
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    backgroundRadiusCurrent = valueAnimator.animatedValue as Float

                    val fraction = valueAnimator.animatedFraction
                    thumbRadius = progressRadius + fraction *
                            (progressRadius * SCALE_FACTOR - progressRadius)

                    invalidate()
                }
            })
        }

        // Second phase: it starts after the 115 ms delay, so the two phases run one after the
        // other even though the set plays them together. Over 87 ms the thumb shrinks from the
        // peak to progressScaleRadius, for example from about 10.3 dp to 7 dp. Only the fraction
        // is used here.
        val rColorIn: ValueAnimator = ValueAnimator.ofFloat(
            backgroundRadius * TRACK_HEIGHT_FACTOR, backgroundRadius).apply {

            startDelay = THUMB_ANIMATION_DELAY_OUT
            duration = 87L
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val fraction = valueAnimator.animatedFraction
                    thumbRadius = progressScaleRadius + (1 - fraction) *
                            (progressRadius * SCALE_FACTOR - progressScaleRadius)

                    invalidate()
                }
            })
        }

        // The shadow grows from 0 to full radius over 202 ms. It calls no invalidate itself and
        // relies on redraws from the radius animators, which also end at 202 ms (115 + 87).
        val thumbShadowAnimator = ValueAnimator.ofInt(0, thumbShadowRadiusBase).apply {
            duration = THUMB_ANIMATION_DURITION_IN
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    thumbShadowRadiusCurrent = valueAnimator.animatedValue as Int
                }
            })
        }

        absorbAnimatorSet.apply {
            play(rColorOut).with(rColorIn).with(thumbShadowAnimator)
        }
    }

    /**
     * Rest state: thumb at its base radius, track at its base half-height, no shadow.
     */
    private fun resetThumbState() {
        thumbRadius = progressRadius
        backgroundRadiusCurrent = backgroundRadius

        thumbShadowRadiusCurrent = 0
    }

    private fun initAccessibility() {
        val configuration = ViewConfiguration.get(context)
        // The touch slop both delays the start of a drag and sets how far the finger must move to
        // leave an absorbed position.
        mTouchSlop = configuration.scaledTouchSlop

        accessibilityHelper = SeekBarAccessibilityHelper(this)
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewCompat.setImportantForAccessibility(
                this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }
        // Makes the helper rebuild its virtual node tree, so the single node is known from the
        // start.
        accessibilityHelper?.invalidateRoot()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        // Default height is twice the shadow radius (28 px at the 14 px default), so the full
        // shadow fits vertically. The width always takes the spec size, whatever the mode.
        val defHeight = Math.round((thumbShadowRadiusBase * 2).toFloat())
        val height = if (heightSpecMode == MeasureSpec.EXACTLY) {
            heightSpecSize
        } else {
            defHeight
        }
        setMeasuredDimension(widthSpecSize, height)
    }

    /**
     * Picks the colour for the view's current drawable state, such as disabled or pressed, or
     * defColor when no list is set.
     */
    private fun resolveColor(colorList: ColorStateList?, defColor: Int): Int {
        return if (colorList == null) defColor else colorList.getColorForState(drawableState, defColor)
    }

    override fun onDraw(canvas: Canvas) {
        val isRtl = isRtl
        // Background track
        mPaint.color = ViewUtils.resolveColorDefault(this, backgroundColor)
        // The track reaches backgroundRadius beyond both ends of the thumb travel, so its rounded
        // caps are centred on the travel end points.
        val left = (start + thumbShadowRadiusBase - backgroundRadius)
        val right = (width - end - thumbShadowRadiusBase + backgroundRadius )
        // Travel length of the thumb centre: the width minus both paddings and a shadow radius on
        // each side. Example: width 400, no padding, shadow 14 → 372 px, with the centre moving
        // from x = 14 to x = 386.
        val trackWidth = (
                width - end - thumbShadowRadiusBase * 2 - start).toFloat()

        // height shr 1 is the vertical centre; the track is centred on it with the animated
        // half-height.
        trackRect.set(left,
            (height shr 1).toFloat() - backgroundRadiusCurrent,
            right,
            (height shr 1).toFloat() + backgroundRadiusCurrent)
        canvas.drawRoundRect(trackRect, backgroundRadiusCurrent, backgroundRadiusCurrent, mPaint)

        // highlighted track
        if (supportProgressHighlight) {
            var highlightLeft = 0f
            var highlightRight = 0f
            // In RTL the highlight grows leftward from the travel end. Example: progress 25 of 100
            // on a 372 px travel covers 93 px.
            if (isRtl) {
                highlightRight = start + thumbShadowRadiusBase + trackWidth
                highlightLeft = highlightRight - mProgress * trackWidth / mMax
            } else {
                highlightLeft = (start + thumbShadowRadiusBase).toFloat()
                highlightRight = (mProgress * trackWidth / mMax) + highlightLeft
            }
            mPaint.color = ViewUtils.resolveColor(
                this, progressColor, ViewUtils.defaultColor)
            highlightRect.set(
                highlightLeft,
                (height shr 1).toFloat() - backgroundRadiusCurrent,
                highlightRight,
                (height shr 1).toFloat() + backgroundRadiusCurrent)
            canvas.drawRect(highlightRect, mPaint)

            // A half-disc caps the highlight's start so it matches the rounded track. In RTL it is
            // centred on the travel end and sweeps from top (-90°) through the right side; in LTR
            // it is centred on highlightLeft and sweeps from the bottom (90°) through the left
            // side.
            if (isRtl) {
                highlightArcRect
                    .set(right - backgroundRadius - backgroundRadiusCurrent,
                        highlightRect.top,
                        right - backgroundRadius + backgroundRadiusCurrent,
                        highlightRect.bottom)
                canvas.drawArc(highlightArcRect, -90f, 180f, true, mPaint)
            } else {
                highlightArcRect.set(
                    highlightLeft - backgroundRadiusCurrent,
                    highlightRect.top,
                    highlightLeft + backgroundRadiusCurrent,
                    highlightRect.bottom)
                canvas.drawArc(highlightArcRect, 90f, 180f, true, mPaint)
            }
        }

        // Thumb
        if (needsThumbPositionUpdate) {
            thumbPosition = (mProgress.toFloat() / mMax) * trackWidth
            needsThumbPositionUpdate = false
        }
        // The thumb centre is placed from mProgress, not thumbPosition, and clamped to the travel
        // ends.
        val pointX = if (isRtl) {
            ((start + thumbShadowRadiusBase + trackWidth) -
                    (mProgress * trackWidth / mMax))
        } else {
            (start + thumbShadowRadiusBase + (mProgress * trackWidth / mMax))
        }
        val elCx = Math.max((start + thumbShadowRadiusBase).toFloat(),
            Math.min((start + thumbShadowRadiusBase) + trackWidth, pointX))

        mPaint.color = resolveColor(progressColor, ViewUtils.defaultColor)
        var l1 = elCx - thumbShadowRadiusCurrent
        var r1 = elCx + thumbShadowRadiusCurrent
        var l = elCx - thumbRadius
        var r = elCx + thumbRadius
        // Stretch length: for example thumbScaleRadius 4 px and thumbScale 0.5 give 4 × 2 × 2 ×
        // 0.5 = 8 px.
        val shift = thumbScaleRadius * 2 * TRACK_HEIGHT_FACTOR * thumbScale
        val isMovingRight = thumbScale > 0

        // Stretch the thumb against the direction of a fast move
        if (isMovingRight) {
            l1 -= shift
            l -= shift
        } else {
            r1 -= shift
            r -= shift
        }

        // The shadow is drawn first with a fixed colour, so the thumb paints over it.
        mPaint.color = thumbShadowColor
        canvas.drawRoundRect(
            l1,
            ((height shr 1) - thumbShadowRadiusCurrent).toFloat(),
            r1,
            (height shr 1) + thumbShadowRadiusCurrent.toFloat(),
            thumbShadowRadiusCurrent.toFloat(),
            thumbShadowRadiusCurrent.toFloat(),
            mPaint)

        // Thumb
        mPaint.color = ViewUtils.resolveColor(
            this, progressColor, ViewUtils.defaultColor)

        canvas.drawRoundRect(
            l,
            (height shr 1) - thumbRadius,
            r,
            (height shr 1) + thumbRadius,
            thumbRadius, thumbRadius, mPaint)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar consumes no touch events, so they fall through to the parent.
        if (!isEnabled) return false
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                // Prepare for drag
                tracking = false
                touchDownX = event.x
                lastTouchX = event.x

                // A new tracker is taken on every DOWN; MOVE handling and dragThumb dereference it
                // with !!, so they rely on a DOWN having come first.
                mVelocityTracker = VelocityTracker.obtain()
                mVelocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_MOVE -> {
                mVelocityTracker!!.addMovement(event)
                if (tracking) {
                    // While absorbed, lastTouchX keeps the position from before the snap, so the
                    // finger must move more than the slop from there. lastTouchX is reset before
                    // dragThumb, so that call moves the thumb by zero and only ends the snap; the
                    // next MOVE resumes relative dragging.
                    if (absorbed) {
                        val currentX: Float = event.x
                        val deltaX: Float = Math.abs(currentX - lastTouchX)
                        if (deltaX > mTouchSlop) {
                            absorbed = false
                            lastTouchX = currentX
                            dragThumb(event)
                        }
                    } else dragThumb(event).also {
                        lastTouchX = event.x
                    }
                    return true
                } else {
                    // Before a drag starts, a move outside the view is not consumed.
                    if (!ViewUtils.isTouchInsideView(event, this)) return false
                    val currentX: Float = event.x
                    val deltaX: Float = Math.abs(currentX - touchDownX)
                    // Crossing the slop starts the drag. Progress jumps to the absolute finger
                    // position, and later moves become relative to it.
                    if (deltaX > mTouchSlop) {
                        beginTouchDrag(event)
                        updateProgressFromTouch(event)
                        startAbsorbAnimation()

                        lastTouchX = currentX
                    }
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Relaxes any fast-move stretch back to a round thumb.
                fastMoveSpring.setEndValue(0.0)

                if (tracking) {
                    onStopTrackingTouch()
                    this.isPressed = false
                    startReleaseAnimation()
                } else {
                    // No drag happened, so an UP inside the view counts as a tap and animates to
                    // that point. A CANCEL without a drag changes nothing.
                    if (event.action == MotionEvent.ACTION_UP && ViewUtils.isTouchInsideView(event, this)) {
                        seekToTouch(event)
                    }
                }
            }
        }
        return true
    }

    private fun seekToTouch(event: MotionEvent) {
        val trackWidth = (width - end - thumbShadowRadiusBase * 2 - start).toFloat()
        val newProgress: Int = if (isRtl) {
            // Example: max 100, track 400 px, tap 100 px from the track start gives 25, or 75 in
            // RTL. Taps in the padding can fall outside 0..max, so the result is clamped.
            mMax - Math.round(mMax * (event.x - start - thumbShadowRadiusBase) / trackWidth)
        } else Math.round(mMax * (event.x - start - thumbShadowRadiusBase) / trackWidth)

        animateProgressTo(clampProgress(newProgress))
    }

    /**
     * The first call creates the set and its listener. Each call cancels the running set, which
     * fires the cancel callback with the progress reached so far, then moves the listeners into a
     * fresh AnimatorSet, so a new tap restarts from the current mProgress.
     */
    private fun animateProgressTo(newProgress: Int) {
        if (progressAnimator == null) {
            progressAnimator = AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        onStartTrackingTouch()
                    }

                    // End and cancel both report the final progress once and clear tracking; the
                    // per-frame updates below do not notify the listener.
                    override fun onAnimationEnd(animation: Animator) {
                        val listener = seekBarChangeListener
                        listener?.onProgressChanged(this@PostAbsorbSeekBar, mProgress, true);

                        onStopTrackingTouch()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        val listener = seekBarChangeListener
                        listener?.onProgressChanged(this@PostAbsorbSeekBar, mProgress, true);

                        onStopTrackingTouch()
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }
        progressAnimator!!.cancel()
        val previousListeners = progressAnimator!!.listeners
        progressAnimator = AnimatorSet()
        previousListeners?.forEach { progressAnimator!!.addListener(it) }
        // Progress is interpolated as an Int, and thumbPosition follows each frame so it stays in
        // step with mProgress.
        val trackWidth = (width - end - thumbShadowRadiusBase * 2 - start).toFloat()
        val valueAnimator = ValueAnimator.ofInt(mProgress, newProgress).apply {
            interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    mProgress = animation.animatedValue as Int
                    thumbPosition = ((mProgress.toFloat() / mMax) * trackWidth)
                    invalidate()
                }
            })
        }
        // Duration is proportional to distance, with 400 ms for a full sweep and a 150 ms floor.
        // Example with max 100: 0→25 gives 100 ms, raised to 150; 0→100 gives 400 ms. The
        // AnimatorSet's duration overrides the child's.
        var duration: Long = ((Math.abs(newProgress - mProgress) / mMax.toFloat()) * 400).toLong()
        if (duration < 150) {
            duration = 150
        }
        progressAnimator!!.duration = duration
        progressAnimator!!.play(valueAnimator)
        progressAnimator!!.start()
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        return super.dispatchHoverEvent(event)
    }

    /**
     * Maps the absolute finger x to a position on the travel, clamped to its ends and mirrored in
     * RTL. Example with travel 14..386 (372 px) and x = 107: LTR gives 93 → progress round(93 ×
     * 100 / 372) = 25; RTL gives 372 − 107 + 14 = 279 → 75.
     */
    private fun updateProgressFromTouch(event: MotionEvent) {
        val x = event.x
        val thumbRadius = thumbShadowRadiusBase.toFloat()
        val startPos = start + thumbRadius
        val endPos = width - end - thumbRadius
        val trackWidth: Float = endPos - startPos
        thumbPosition = when {
            isRtl && (x > endPos) -> 0f
            isRtl && (x < startPos) -> trackWidth
            isRtl -> (trackWidth - x + startPos)

            (x < startPos) -> 0f
            (x > endPos) -> trackWidth
            else -> (x - startPos)
        }

        val oldProgress = mProgress
        mProgress = Math.round(thumbPosition * mMax / trackWidth)
        invalidate()

        // The listener and haptic fire only when the rounded progress changes, not on every pixel.
        if (oldProgress != mProgress) {
            seekBarChangeListener?.onProgressChanged(this, mProgress, true)
            performProgressHaptic()
        }
    }

    private fun beginTouchDrag(event: MotionEvent) {
        this.isPressed = true
        onStartTrackingTouch()
        // Keeps a scrolling parent from taking over the gesture once the drag has begun.
        requestParentNoIntercept()
    }

    /**
     * Moves the thumb by the finger delta since the last handled MOVE, inverted in RTL because
     * thumbPosition grows leftward there.
     */
    private fun dragThumb(event: MotionEvent) {
        val currentX = event.x
        val deltaX = currentX - lastTouchX
        var dragDistance = deltaX
        if (isRtl) {
            dragDistance = -deltaX
        }

        val startPos = start + thumbShadowRadiusBase.toFloat()
        // endPos holds the travel length, not a coordinate: the width minus paddings minus two
        // shadow radii.
        val endPos = width - end - thumbShadowRadiusBase - startPos
        thumbPosition += dragDistance
        thumbPosition = Math.max(0f, Math.min(endPos, thumbPosition))

        // Snapping only happens when the thumb approaches a target, never when it leaves one.
        // Example: target 0.5 on a 372 px travel is 186 px with a window of about 3.3 px. LTR
        // moving right at 184 snaps to 186; moving right at 187 means the target was passed, so
        // the loop stops with no snap.
        if (absorbValues != null) {
            val absorbOffset = absorbRatio * endPos
            val isRtl = isRtl
            val isMovingRight = currentX - lastTouchX > 0
            val isMovingLeft = currentX - lastTouchX < 0

            for (value in absorbValues!!) {
                var targetPos = value * endPos

                val currentPos: Float = thumbPosition
                if (currentPos < targetPos - absorbOffset ||
                    currentPos > targetPos + absorbOffset) {
                    continue
                }

                // Snap the thumb to the absorb position and mark it as absorbed.
                if (isRtl) {
                    // In RTL a rightward finger move lowers thumbPosition, so approaching the
                    // target means coming from above it when moving right and from below when
                    // moving left.
                    when {
                        (isMovingRight && (currentPos > targetPos)) -> {
                            thumbPosition = targetPos
                            absorbed = true

                            break
                        }
                        isMovingLeft && (thumbPosition < targetPos) -> {
                            thumbPosition = targetPos
                            absorbed = true

                            break
                        }

                        else -> break
                    }
                } else {
                    when {
                        (isMovingRight && (currentPos < targetPos)) -> {
                            thumbPosition = targetPos
                            absorbed = true

                            break
                        }

                        isMovingLeft && (thumbPosition > targetPos) -> {
                            thumbPosition = targetPos
                            absorbed = true

                            break
                        }

                        else -> break
                    }
                }
            }
        }

        val oldProgress = mProgress
        // Progress follows the possibly snapped position, so snapping to 0.5 with max 100 gives
        // exactly 50.
        mProgress = Math.round(thumbPosition * mMax / endPos)
        invalidate()

        if (oldProgress != mProgress) {
            seekBarChangeListener?.onProgressChanged(this, mProgress, true)
            performProgressHaptic()
        }

        // Velocity is in pixels per 100 ms, so the ±95 threshold in updateFastMoveSpring is about
        // 950 px per second.
        mVelocityTracker!!.computeCurrentVelocity(100 /* 100ms */)
        updateFastMoveSpring(mVelocityTracker!!.getXVelocity())
    }

    private fun updateFastMoveSpring(velocity: Float) {
        var newSpeed = velocity.toDouble()

        // The spring target is three-valued: 1 for a fast rightward move, -1 for a fast leftward
        // one, and 0 otherwise, whatever the exact speed.
        if (velocity >= 95) {
            newSpeed = 1.0
        } else if (velocity <= -95) {
            newSpeed = -1.0
        } else {
            newSpeed = 0.0
        }

        fastMoveSpring.setEndValue(newSpeed)
    }

    fun setProgress(progress: Int, isPerformAnim: Boolean) {
        updateProgress(progress, isPerformAnim, false)
    }

    /**
     * Clamps to 0..max and does nothing if the clamped value equals the current one. Neither path
     * notifies the listener, and fromUser is not read.
     */
    fun updateProgress(newProgress: Int, needAnim: Boolean, fromUser: Boolean) {
        val oldProgress: Int = mProgress
        val checkProgress: Int = Math.max(0, Math.min(newProgress, mMax))
        if (oldProgress == checkProgress) return // no update
        if (needAnim) {
            // The animated path also sets this flag, so once the animation ends the next draw
            // syncs thumbPosition to the final progress.
            needsThumbPositionUpdate = true
            animateProgressTo(checkProgress)
        } else {
            mProgress = checkProgress
            needsThumbPositionUpdate = true
            invalidate()
        }
    }

    private fun requestParentNoIntercept() {
        if (this.getParent() is ViewGroup) {
            (this.getParent() as ViewGroup)
                .requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            this.resources.displayMetrics)
    }

    private fun clampProgress(progress: Int): Int {
        return Math.max(0, Math.min(progress, mMax))
    }

    /**
     * Also called by the tap animation's start listener, which makes tracking true while that
     * animation runs.
     */
    fun onStartTrackingTouch() {
        tracking = true

        seekBarChangeListener?.onStartTrackingTouch2(this)
    }

    private fun startAbsorbAnimation() {
        // Cancelling first restarts the grow from its start values instead of leaving it to run
        // on.
        if (absorbAnimatorSet.isRunning) {
            absorbAnimatorSet.cancel()
        }
        absorbAnimatorSet.start()
    }

    /**
     * One ValueAnimator is reused. The grow set is cancelled first so the two never write
     * thumbRadius at the same time, and each property then animates from its current value back to
     * rest over 120 ms.
     */
    private fun startReleaseAnimation() {
        if (releaseAnimator == null) {
            releaseAnimator = ValueAnimator()
        }
        absorbAnimatorSet.cancel()
        releaseAnimator!!.cancel()

        val holderRColor = PropertyValuesHolder.ofFloat(
            "radiusOut", thumbRadius, progressRadius)
        val holderThumbShadowRadius = PropertyValuesHolder.ofInt(
            "thumbShadowRadius", thumbShadowRadiusCurrent, 0)
        val holderBackground = PropertyValuesHolder.ofFloat(
            "backgroundRadius", backgroundRadiusCurrent, backgroundRadius)

        releaseAnimator?.apply {
            setValues(holderRColor, holderThumbShadowRadius, holderBackground)
            duration = 120L
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                interpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.2f, 1.0f)
            }
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    thumbRadius = animation.getAnimatedValue("radiusOut") as Float
                    thumbShadowRadiusCurrent = animation.getAnimatedValue("thumbShadowRadius") as Int
                    backgroundRadiusCurrent = animation.getAnimatedValue("backgroundRadius") as Float
                    invalidate()
                }
            })

            start()
        }
    }

    fun onStopTrackingTouch() {
        tracking = false

        seekBarChangeListener?.onStopTrackingTouch2(this)
    }

    /**
     * Drops a pending announcement so the runnable does not run against a detached view.
     */
    override fun onDetachedFromWindow() {
        announceRunnable?.let {
            removeCallbacks(it)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Unlike onDraw, this uses thumbPosition and not mProgress, mirrors it in RTL and clamps it to
     * the travel, giving an x coordinate in view pixels.
     */
    fun getThumbCenter() : Float {
        val trackWidth = (
                width - end - thumbShadowRadiusBase * 2 - start).toFloat()
        val pointX = if (isRtl) {
            start + thumbShadowRadiusBase + trackWidth - thumbPosition
        } else {
            start + thumbShadowRadiusBase + thumbPosition
        }
        return Math.max((start + thumbShadowRadiusBase).toFloat(),
            Math.min((start + thumbShadowRadiusBase) + trackWidth, pointX))
    }

    val isRtl: Boolean
        get() {
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                && layoutDirection == LAYOUT_DIRECTION_RTL) {
                true
            } else false
        }

    /**
     * Physical left and right padding are used, not start and end padding, so RTL mirrors
     * positions but keeps the same insets.
     */
    private val start: Int
        get() = getPaddingLeft()

    private val end: Int
        get() = getPaddingRight()

    fun setIncrement(increment: Int) {
        this.increment = Math.abs(increment)
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        seekBarChangeListener = listener
    }

    fun setAbsorbRatio(absorbRatio: Float) {
        this.absorbRatio = absorbRatio
    }

    /**
     * The array is copied, so later changes to the caller's array do not affect snapping. Values
     * are fractions of the travel, for example 0.25f and 0.5f.
     */
    fun setAbsorbValues(vararg values: Float) {
        this.absorbValues = values.copyOf()
    }

    /**
     * The grow animators capture backgroundRadius when they are created, so they are rebuilt here.
     * The spring's listeners are removed first because initAnimators adds a new one.
     */
    fun setBackgroundRadius(radius: Float) {
        backgroundRadius = radius
        absorbAnimatorSet.cancel()
        absorbAnimatorSet = AnimatorSet()
        fastMoveSpring.removeAllListeners()
        initAnimators()
        invalidate();
    }

    override fun setEnabled(enabled: Boolean) {
        // Runs the release animation even when no drag is active, which returns the thumb, shadow
        // and track to rest from whatever state they are in.
        startReleaseAnimation()

        super.setEnabled(enabled)
    }

    fun setProgressContentDescription(progress: String?) {
        progressDescription = progress
    }

    fun setThumbColor(thumbColor: ColorStateList) {
        if (this.thumbColor !== thumbColor) {
            this.thumbColor = thumbColor
            invalidate()
        }
    }

    fun setProgressColor(progressColor: ColorStateList) {
        if (this.progressColor !== progressColor) {
            this.progressColor = progressColor
            invalidate()
        }
    }

    fun setSeekBarBackgroundColor(backgroundColor: ColorStateList) {
        if (this.backgroundColor !== backgroundColor) {
            this.backgroundColor = backgroundColor
            invalidate()
        }
    }

    fun setThumbShadowColor(thumbShadowColor: Int) {
        if (this.thumbShadowColor != thumbShadowColor) {
            this.thumbShadowColor = thumbShadowColor
            invalidate()
        }
    }

    /**
     * At an absorb position, one feedback constant is tried first and a second is used if it is
     * not performed. Otherwise, interior progress and the two end values each use a different
     * constant.
     */
    private fun performProgressHaptic() {
        if (isAbsorbValue) {
            if (!performHapticFeedback(308)) {
                performHapticFeedback(302)
            }
        } else if (mProgress != max && mProgress != 0) {
            performHapticFeedback(305, 0)
        } else {
            performHapticFeedback(306, 0)
        }
    }

    /**
     * Exact float comparison: value 0.25 with max 100 matches only progress 25, so a value whose
     * product is not a whole number never matches.
     */
    private val isAbsorbValue: Boolean
        get() {
            absorbValues?.forEach {
                if (it * mMax == this.mProgress.toFloat()) {
                    return true
                }
            }
            return false
        }

    /**
     * Posts the current progress as plain text for accessibility announcement; seekBar must be
     * assigned before run.
     */
    private inner class ProgressAnnouncer : Runnable {
        lateinit var seekBar: PostAbsorbSeekBar

        override fun run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                seekBar.announceForAccessibility("" + seekBar.mProgress);
            }
        }
    }

    private inner class SeekBarAccessibilityHelper(forView: View) : ExploreByTouchHelper(forView) {

        private val mTempRect = Rect()

        /**
         * Any point inside the view maps to virtual node 0; points outside return -1.
         */
        override fun getVirtualViewAt(x: Float, y: Float) =
            if (x >= 0 && x <= this@PostAbsorbSeekBar.width &&
                y >= 0 && y <= this@PostAbsorbSeekBar.height) {
                0
            } else {
                -1
            }

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            for (i in 0..0) {
                virtualViewIds.add(i)
            }
        }

        override fun onPopulateEventForVirtualView(virtualViewId: Int, event: AccessibilityEvent) {
            event.text.add(this::class.java.simpleName)
            event.itemCount = this@PostAbsorbSeekBar.mMax
            event.currentItemIndex = this@PostAbsorbSeekBar.mProgress
        }

        /**
         * The helper's own handling runs first. On a disabled bar, scroll actions are refused.
         */
        override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
            if (super.performAccessibilityAction(host, action, args)) {
                return true
            }
            if (!this@PostAbsorbSeekBar.isEnabled) {
                return false
            }

            when (action) {
                AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD -> {
                    // Steps by increment without animation; updateProgress clamps at 0 and max,
                    // and its path makes no listener callback.
                    val keyboardStep = this@PostAbsorbSeekBar.progress + increment
                    this@PostAbsorbSeekBar.updateProgress(keyboardStep, false, true)
                    this@PostAbsorbSeekBar.announceForAccessibility(progressDescription)
                    return true
                }
                AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD -> {
                    val keyboardStep = this@PostAbsorbSeekBar.progress - increment
                    this@PostAbsorbSeekBar.updateProgress(keyboardStep, false, true)
                    this@PostAbsorbSeekBar.announceForAccessibility(progressDescription)
                    return true
                }
            }
            return false
        }

        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.setContentDescription("")
            node.setClassName("com.heytap.lab.widgets.PostAbsorbSeekBar")
            // The node covers the whole view; getVirtualViewBounds ignores the id and reuses one
            // Rect.
            node.setBoundsInParent(getVirtualViewBounds(virtualViewId))
        }

        private fun getVirtualViewBounds(virtualViewId: Int): Rect {
            mTempRect.left = 0
            mTempRect.top = 0
            mTempRect.right = this@PostAbsorbSeekBar.getWidth()
            mTempRect.bottom = this@PostAbsorbSeekBar.getHeight()
            return mTempRect
        }

        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS)
            }
            // Range info reports the current progress within 0..max so accessibility services can
            // read it as a value.
            info.setRangeInfo(
                AccessibilityNodeInfoCompat.RangeInfoCompat.obtain(
                    AccessibilityNodeInfoCompat.RangeInfoCompat.RANGE_TYPE_FLOAT,
                    0f,
                    this@PostAbsorbSeekBar.max.toFloat(),
                    this@PostAbsorbSeekBar.mProgress.toFloat()))

            if (this@PostAbsorbSeekBar.isEnabled) {
                val current = this@PostAbsorbSeekBar.progress
                // Scroll actions are offered only when a step in that direction can change
                // progress, so none at the ends.
                if (current > 0) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)
                }
                if (current < this@PostAbsorbSeekBar.max) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)
                }
            }
        }

        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            super.onPopulateAccessibilityEvent(host, event)
        }

        /**
         * Sends a selection event for the node and returns false, so the helper treats the action
         * as not handled.
         */
        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED)
            return false
        }
    } // end inner class SeekBarAccessibilityHelper
}
