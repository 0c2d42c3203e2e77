/*
 * Shows a popup rating slider whose face icon and label track a 0–100 seek bar, and hands the
 * chosen value to a listener when the popup closes. show() sets the starting progress from the
 * card's score, or 30 in burst mode. animateShow then widens the container and slides the face and
 * label in; in burst mode the end of that animation starts a swing from 30 to 70 that settles on
 * 50. Dragging the seek bar or the face icon goes through updateFaceFromProgress, which swaps the
 * face image and text and moves both over the thumb. Releasing a drag schedules a dismissal after
 * 800 ms, and a 3 or 5 second timeout posted during the show also dismisses; any new touch cancels
 * both. dismiss runs the hide animation, whose start fires the callback that reports changed
 * progress, while isHiding blocks overlapping hides.
 */
package com.heytap.lab.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.util.SoundPlayer
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.modules.home.card.ScoreEmojiHelper
import com.heytap.lab.utils.BadgeUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.extensions.setMarginBottom
import com.heytap.lab.widgets.PostAbsorbSeekBar
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class FacePopupSlider : RelativeLayout {
    private var seekBar: PostAbsorbSeekBar? = null
    private var container: View? = null
    /**
     * show() only positions the slider when this is non-null, and it overwrites a score of -1 with
     * 50 on this object in place.
     */
    var mHomeCard: Card? = null
    private var likeImage: ImageView? = null
    private var likeText: TextView? = null
    /**
     * Screen x in pixels where the track begins: seek bar container padding plus left bar width.
     * calculateProgress subtracts it from raw touch x, and computeFaceCenterX adds it back.
     */
    private var trackOffset: Int = 0
    /**
     * Face size at the ends of the track; layoutLikeFace scales it by folded progress, so the face
     * is half this size at the center.
     */
    private var maxFaceWidth: Int? = 0
    private var faceListener: ((Int) -> Unit)? = null
    private var faceResId: Int = 0
    private var faceTextRes: Int = 0
    /**
     * Face resource id from the previous update; show() resets it to 0, so the first update after
     * showing never plays the sound.
     */
    private var lastFaceState: Int = 0
    /**
     * True from the start of the hide animation until it ends or is cancelled; it blocks a second
     * hide and new auto-dismiss scheduling.
     */
    private var isHiding: Boolean = false
    /**
     * Makes slideUpContainer apply the bottom margin only on the first show.
     */
    private var hasShownUp: Boolean = false
    private var progressAnimatorSet: AnimatorSet? = null
    /**
     * Reset by every show() and set by user drags; the dismiss callback reports progress only when
     * it is true.
     */
    private var hasProgressChanged: Boolean = false
    /**
     * Horizontal position the face and label slide in from and back to, passed as offsetX to
     * show().
     */
    private var originX: Int = 0
    /**
     * Container width at the start of the show animation and at the end of the hide animation.
     */
    private var targetX: Int = 0
    private var isFaceTouched: Boolean = false
    private var leftStepCount: Int = 0
    private var rightStepCount: Int = 0
    /**
     * Two separate tasks of the same type let the 800 ms auto-dismiss and the timeout be removed
     * independently; the weak reference keeps a posted task from holding the view.
     */
    private val delayedHideRunnable: Runnable = DelayedDismissTask(WeakReference(this@FacePopupSlider))
    private val timeoutRunnable: Runnable = DelayedDismissTask(WeakReference(this@FacePopupSlider))
    /**
     * Prevents postAutoDismiss from stacking several 800 ms tasks; removeDismissCallbacks clears
     * it.
     */
    private var hasHiddenScheduled: Boolean = false
    private var showWidthAnimator: ValueAnimator? = null
    private var showAlphaAnimator: ValueAnimator? = null
    private var showColorAnimator: ValueAnimator? = null
    private var showLikeAnimator: ViewPropertyAnimator? = null
    private var showTextAnimator: ViewPropertyAnimator? = null
    private var hideWidthAnimator: ValueAnimator? = null
    private var hideAlphaAnimator: ValueAnimator? = null
    private var hideColorAnimator: ValueAnimator? = null
    private var hideLikeAnimator: ViewPropertyAnimator? = null
    private var hideTextAnimator: ViewPropertyAnimator? = null

    fun setOnFaceListener(callback: (Int) -> Unit) {
        faceListener = callback
    }

    /**
     * All constructors run the same order; initView must come first because it inflates the layout
     * that the other init methods search with findViewById.
     */
    constructor(context: Context) : super(context) {
        initView(context)
        initLikeViews()
        initContainer()
        initSeekBar()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        initLikeViews()
        initContainer()
        initSeekBar()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
        initLikeViews()
        initContainer()
        initSeekBar()
    }

    private fun initLikeViews() {
        this.likeImage = findViewById(R.id.like)
        this.likeText = findViewById(R.id.likeText)
        this.maxFaceWidth = BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.face_width)
        // The face doubles as a drag handle. Down cancels pending dismissals and marks the touch
        // so the outside-tap handler ignores it. Move maps raw x to progress. Up reschedules the
        // auto-dismiss. Returning true consumes every event.
        likeImage?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isFaceTouched = true
                    removeDismissCallbacks(delayed = false)
                }
                MotionEvent.ACTION_MOVE -> {
                    seekBar?.let {
                        // calculateProgress already clamps to 0..100 and snaps the center band to
                        // 50.
                        it.progress = max(0, calculateProgress(event.rawX))
                        hasProgressChanged = true
                    }
                    updateFaceFromProgress()
                }
                MotionEvent.ACTION_UP -> {
                    isFaceTouched = false
                    postAutoDismiss()
                }
            }
            true
        }
    }

    private fun initSeekBar() {
        this.trackOffset = BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.main_seekbar_container_padding_start_end) +
                BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_leftbar_width)
        this.seekBar = findViewById(R.id.color_section_seek_bar)
        // With max 100 the progress is a percentage, which the center band 47..53 and
        // ScoreEmojiHelper rely on.
        this.seekBar?.max = 100
        this.seekBar?.setOnSeekBarChangeListener(object : PostAbsorbSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: PostAbsorbSeekBar, progress: Int, fromUser: Boolean) {
                // Any progress change cancels the pending 800 ms dismissal and the timeout.
                removeDismissCallbacks(false)
                seekbar?.let { bar ->
                    var p = progress
                    // Inside the center band the thumb is pulled to 50. Consecutive events below
                    // 50 count left, and those at or above 50 count right. Each count resets when
                    // the other side is hit. Example: 48, 49, 48 set 50 each time, and the fourth
                    // left event sets 46, which is outside the band. A fifth event in the band
                    // sets 50 again.
                    if (isNearCenter(progress)) {
                        // 中点吸附
                        if (p < 50) {
                            leftStepCount++
                            rightStepCount = 0
                        } else {
                            rightStepCount++
                            leftStepCount = 0
                        }

                        if (leftStepCount == 4) {
                            p = 50 - leftStepCount
                            bar.progress = p
                        } else if (rightStepCount == 4) {
                            p = 50 + rightStepCount
                            bar.progress = p
                        } else {
                            bar.progress = 50
                        }
                    } else {
                        // 其他位置
                        bar.progress = max(0, p)
                    }

                    hasProgressChanged = true
                }
                updateFaceFromProgress()
            }

            override fun onStartTrackingTouch2(seekbar: PostAbsorbSeekBar) {
                updateFaceFromProgress()
            }

            override fun onStopTrackingTouch2(seekbar: PostAbsorbSeekBar) {
                postAutoDismiss()
            }
        })
    }

    /**
     * Schedules one dismissal 800 ms after a drag ends, unless one is already pending or the hide
     * animation is running.
     */
    private fun postAutoDismiss() {
        if (!hasHiddenScheduled && !isHiding) {
            postDelayed(delayedHideRunnable, 800)
            hasHiddenScheduled = true
        }
    }

    /**
     * Callers pass inBurst, so burst mode waits 5000 ms and a normal show waits 3000 ms before
     * dismissing.
     */
    private fun postDismissTimeout(hasTimeout: Boolean) {
        if (hasTimeout) {
            postDelayed(timeoutRunnable, 5000)
        } else {
            postDelayed(timeoutRunnable, 3000)
        }
    }

    /**
     * The timeout is always removed. The 800 ms task is removed when requested or when it is
     * flagged as pending, and clearing the flag lets postAutoDismiss schedule again.
     */
    private fun removeDismissCallbacks(delayed: Boolean) {
        if (delayed) {
            removeCallbacks(delayedHideRunnable)
        }
        if (hasHiddenScheduled) {
            removeCallbacks(delayedHideRunnable)
            hasHiddenScheduled = false
        }
        removeCallbacks(timeoutRunnable)
    }

    /**
     * Maps raw screen x to a 0..100 progress, without the thumb size or inset used in
     * computeFaceCenterX. Example: trackOffset 100 and trackLength 800; x 500 gives 50, x 80 gives
     * a negative value clamped to 0, and x 1000 gives 112, capped to 100. Values from 47 to 53
     * snap to 50.
     */
    private fun calculateProgress(x: Float): Int {
        val ratio = (x - trackOffset) / trackLength
        var percent = (ratio * 100).toInt()
        percent = if (isNearCenter(percent)) {
            50
        } else {
            max(0, percent)
        }
        return min(percent, 100)
    }

    private fun initContainer() {
        container = findViewById(R.id.container)
        // The listener passes the insets straight to the container's own handling.
        container?.setOnApplyWindowInsetsListener(InsetsListener)
    }

    /**
     * Transparent background; the layout is inflated as children of this view. A touch outside the
     * container dismisses the popup unless the face is being dragged, and every touch is consumed
     * so it does not reach views below.
     */
    private fun initView(context: Context) {
        background = ColorDrawable(0)
        LayoutInflater.from(context).inflate(R.layout.ppw_menu_face, this)
        setOnTouchListener { _, event ->
            if (!isEventInView(container, event) && !isFaceTouched) {
                dismiss()
            }
            true
        }
    }

    /**
     * Screen-coordinate bounds test with inclusive edges; a null view counts as outside, so every
     * touch would then dismiss.
     */
    private fun isEventInView(view: View?, event: MotionEvent): Boolean {
        if (view == null) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        return !(event.rawX < x || event.rawX > x + view.width ||
                event.rawY < y || event.rawY > y + view.height)
    }

    /**
     * Turns progress into a 0..1 fraction, folds it for the face size, updates the image and text,
     * then lays out face and label.
     */
    private fun updateFaceFromProgress() {
        seekBar?.let { bar ->
            val p = bar.progress.toFloat() / bar.max
            val f = foldProgress(p)
            applyProgress(bar.progress)
            layoutLikeFace(bar, f)
        }
    }

    /**
     * The sound and badge update fire only when a face was already shown, the face resource
     * changed, and progress is exactly 0, 50 or 100. Center snapping and the 0/100 clamps make
     * those three values easy to land on.
     */
    private fun applyProgress(progress: Int) {
        faceResId = ScoreEmojiHelper.getIconRes(progress)
        faceTextRes = ScoreEmojiHelper.getStringRes(progress)
        val oldFace = lastFaceState
        if (oldFace != 0 && oldFace != faceResId && (progress == 0 || progress == 50 || progress == 100)) {
            val soundPlayer = SoundPlayer.getInstance()
            soundPlayer.play(context, soundPlayer.load(BaseApp.INSTANCE, R.raw.face_slide), 1.0f, 1.0f, 0, 0, 1.0f)
            BadgeUtils.setCount(context, BadgeUtils.secondaryId)
        }
        lastFaceState = faceResId
        likeImage?.setImageResource(faceResId)
        likeText?.setText(faceTextRes)
    }

    /**
     * Face width and height both equal maxFaceWidth times the folded progress. Example:
     * maxFaceWidth 120 at progress 0.5 gives 60, and at 0 or 1 gives 120. Its start margin is the
     * thumb center minus half that width.
     */
    private fun layoutLikeFace(bar: PostAbsorbSeekBar, progress: Float) {
        var x = 0
        var faceWidth = 0
        val imgParams = likeImage?.layoutParams as RelativeLayout.LayoutParams
        likeImage?.let { img ->
            maxFaceWidth?.let { maxWidth ->
                imgParams.width = (maxWidth * progress).toInt()
                imgParams.height = imgParams.width
                faceWidth = imgParams.width
            }
            imgParams.marginStart = computeFaceCenterX(bar) - imgParams.width / 2
            x = imgParams.marginStart
            img.layoutParams = imgParams
        }
        val textParams = likeText?.layoutParams as RelativeLayout.LayoutParams
        likeText?.let { text ->
            // Center the label under the face; before the first layout its width is not known yet
            val offset = if (text.width == 0) {
                (faceWidth - defaultLabelWidth) / 2
            } else {
                (faceWidth - text.width) / 2
            }
            // Example: face at margin 400 and 60 wide, with a label 100 wide, gives offset -20 and
            // a label margin of 380, so both share a center.
            textParams.marginStart = x + offset
            text.layoutParams = textParams
        }
    }

    /**
     * Mirrors the lower half so size grows with distance from the center: 0.2 becomes 0.8, 0.5
     * stays 0.5, and 0.9 stays 0.9, giving a range of 0.5..1.
     */
    private fun foldProgress(progress: Float): Float {
        return if (progress >= 0.5f) {
            progress
        } else {
            1.0f + -1 * progress
        }
    }

    /**
     * Pixel x of the thumb center, mirrored for RTL using the label's layout direction. Example:
     * trackLength 800, thumbSize 75, trackInset 36, trackOffset 100, progress 0.5 gives 362 + 36 +
     * 100 = 498.
     */
    private fun computeFaceCenterX(bar: PostAbsorbSeekBar): Int {
        var progress = bar.progress.toFloat() / bar.max
        if (likeText?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            progress = 1 - progress
        }
        return ((trackLength - thumbSize) * progress + trackInset + trackOffset).toInt()
    }

    // Progress values in this range snap to the center
    fun isNearCenter(progress: Int): Boolean {
        // Inclusive, so seven values from 47 to 53 count as the center.
        return progress >= 47 && progress <= 53
    }

    /**
     * Resetting lastFaceState keeps the first face update silent. Resetting hasProgressChanged
     * keeps the preset position from being reported. The show animation runs even when mHomeCard
     * is null, leaving the previous progress on the bar.
     */
    fun show(inBurst: Boolean, offsetX: Int, offsetWidth: Int) {
        lastFaceState = 0
        this.originX = offsetX
        this.targetX = offsetWidth
        hasProgressChanged = false
        mHomeCard?.let { card ->
            if (!hasShownUp) {
                slideUpContainer()
                hasShownUp = true
            }
            if (card.score == -1) {
                card.score = 50
            }
            // Burst mode starts at 30, the same value the bounce animation begins from.
            seekBar?.progress = if (inBurst) 30 else card.score
            updateFaceFromProgress()
        }
        showWithAnimation(inBurst)
    }

    /**
     * Failures while setting the margin are logged and the show continues.
     */
    private fun slideUpContainer() {
        try {
            container?.let {
                it.setMarginBottom(operationBarMarginBottom.toInt())
            }
        } catch (e: Exception) {
            OLabLogger.error("FacePopupMenu", "showUp $e")
        }
    }

    private fun dismiss() {
        val seekBarWeak = WeakReference(seekBar)
        val containerWeak = WeakReference(container)
        // Runs when the hide animation starts; it reports the progress at that moment, then clears
        // both pending dismissal tasks.
        val callback: () -> Unit = {
            if (hasProgressChanged) {
                faceListener?.let { listener ->
                    seekBar?.let { bar -> listener.invoke(bar.progress) }
                }
            }
            removeDismissCallbacks(delayed = true)
        }
        animateHide(seekBarWeak, containerWeak, WeakReference(callback))
    }

    /**
     * Listeners are removed before cancelling, so a cancel does not run end callbacks such as the
     * burst bounce or the hide handler. The pending dismissal tasks are also removed, so neither
     * can call dismiss later.
     */
    fun release() {
        setOnTouchListener(null)
        seekBar?.setOnSeekBarChangeListener(null)
        showWidthAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        showAlphaAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        showColorAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        hideWidthAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        hideAlphaAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        hideColorAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        showLikeAnimator?.apply {
            setListener(null)
            cancel()
        }
        hideLikeAnimator?.apply {
            setListener(null)
            cancel()
        }
        showTextAnimator?.apply {
            setListener(null)
            cancel()
        }
        hideTextAnimator?.apply {
            setListener(null)
            cancel()
        }
        progressAnimatorSet?.apply {
            removeAllListeners()
            cancel()
        }
        removeDismissCallbacks(delayed = true)
        hideWidthAnimator = null
        showWidthAnimator = null
        showLikeAnimator = null
        hideLikeAnimator = null
        showTextAnimator = null
        hideTextAnimator = null
    }

    /**
     * Works only while the seek bar and container are still referenced. Container width, alpha and
     * background color animate together over 500 ms, and the face and label slide in with them.
     * The dismissal timeout is posted here, so it counts from the start of the show.
     */
    private fun animateShow(progressRef: WeakReference<PostAbsorbSeekBar?>, containerRef: WeakReference<View?>, inBurst: Boolean) {
        progressRef.get()?.let { bar ->
            val isRtl = bar.isRtl
            this.visibility = View.VISIBLE
            bar.visibility = View.VISIBLE
            postDismissTimeout(inBurst)
            containerRef.get()?.let { con ->
                showWidthAnimator = ValueAnimator.ofInt(targetX, DisplayUtil.instance.getScreenWidth() - leftBarWidth - itemMarginEnd).apply {
                    interpolator = slideInterpolator
                    duration = 500
                    addUpdateListener(ShowWidthUpdateListener(0.0f, 1.0f, isRtl, 0.0f, this@FacePopupSlider, progressRef, inBurst, containerRef))
                    addListener(ShowAnimatorListener(0.0f, 1.0f, isRtl, 0.0f, this@FacePopupSlider, progressRef, inBurst, containerRef))
                    start()
                }
                showAlphaAnimator = ObjectAnimator.ofFloat(con, "alpha", 0.0f, 1.0f).apply {
                    interpolator = slideInterpolator
                    duration = 500
                    start()
                }
                showColorAnimator = ObjectAnimator.ofInt(
                    con,
                    "backgroundColor",
                    0xFFBDBDBD.toInt(), 0xFFEAEAEA.toInt()
                ).apply {
                    setEvaluator(ArgbEvaluator())
                    duration = 500
                    start()
                }
                // LTR example: face marginStart 400 and originX 50 give translationX -350, so the
                // face appears at 50 and slides to 400. In RTL the offset is measured from
                // maxSlideOffset instead. The label reuses the same offset, or 0 if there is no
                // face.
                val offsetX = likeImage?.let { img ->
                    val imgParams = img.layoutParams as RelativeLayout.LayoutParams
                    val offset = if (isRtl) {
                        imgParams.marginStart - (maxSlideOffset - originX)
                    } else {
                        -imgParams.marginStart + originX
                    }
                    img.alpha = 0.0f
                    img.translationX = offset.toFloat()
                    showLikeAnimator = img.animate().setInterpolator(slideInterpolator).translationX(0.0f)
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null)
                        .apply { start() }
                    offset
                } ?: 0
                likeText?.apply {
                    alpha = 0.0f
                    translationX = offsetX.toFloat()
                    showTextAnimator = animate().setInterpolator(slideInterpolator).translationX(0.0f)
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null)
                        .apply { start() }
                }
            }
        }
    }

    private fun showWithAnimation(inBurst: Boolean) {
        animateShow(WeakReference(seekBar), WeakReference(container), inBurst)
    }

    /**
     * Reverses the show over 300 ms, from full width back to targetX. Returns early while a hide
     * is running. The dismiss callback runs from HideAnimatorListener.onAnimationStart, so
     * listener delivery happens as the popup starts closing.
     */
    private fun animateHide(
        progressRef: WeakReference<PostAbsorbSeekBar?>,
        containerRef: WeakReference<View?>,
        callbackRef: WeakReference<(() -> Unit)?>
    ) {
        progressRef.get()?.let { bar ->
            val isRtl = bar.isRtl
            if (isHiding) {
                return
            }
            containerRef.get()?.let { con ->
                hideWidthAnimator = ValueAnimator.ofInt(DisplayUtil.instance.getScreenWidth() - leftBarWidth - itemMarginEnd, targetX).apply {
                    interpolator = slideInterpolator
                    duration = 300
                    addUpdateListener(HideWidthUpdateListener(1.0f, 0.0f, isRtl, 0.0f, this@FacePopupSlider, containerRef, progressRef, callbackRef))
                    addListener(HideAnimatorListener(1.0f, 0.0f, isRtl, 0.0f, this@FacePopupSlider, containerRef, progressRef, callbackRef))
                    start()
                }
                hideAlphaAnimator = ObjectAnimator.ofFloat(con, "alpha", 1.0f, 0.0f).apply {
                    interpolator = PathInterpolator(0.5f, 0.1f, 0.0f, 1.0f)
                    duration = 300
                    start()
                }
                hideColorAnimator = ObjectAnimator.ofInt(con, "backgroundColor", 0xFFEAEAEA.toInt(), 0xFFBDBDBD.toInt()).apply {
                    setEvaluator(ArgbEvaluator())
                    duration = 300
                    start()
                }
                // The face and label slide back to the same offset that animateShow started them
                // from.
                val offsetX = likeImage?.let { img ->
                    val imgParams = img.layoutParams as RelativeLayout.LayoutParams
                    val offset = if (isRtl) {
                        imgParams.marginStart - (maxSlideOffset - originX)
                    } else {
                        -imgParams.marginStart + originX
                    }
                    img.alpha = 1.0f
                    img.translationX = 0.0f
                    hideLikeAnimator = img.animate().setInterpolator(slideInterpolator).translationX(offset.toFloat())
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(null)
                        .apply { start() }
                    offset
                } ?: 0
                likeText?.apply {
                    alpha = 1.0f
                    translationX = 0.0f
                    hideTextAnimator = animate().setInterpolator(slideInterpolator).translationX(offsetX.toFloat())
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(null)
                        .apply { start() }
                }
            }
        }
    }

    // Swings the slider from 30 to 70 and settles it on 50
    private fun animateProgressBounce(progressRef: WeakReference<PostAbsorbSeekBar?>) {
        // The set is created once and reused, and each call adds a fresh pair of animators: 800 ms
        // from 30 to 70, then 400 ms to 50.
        if (progressAnimatorSet == null) {
            progressAnimatorSet = AnimatorSet()
        }
        val swingAnimator = ValueAnimator.ofInt(30, 70).apply {
            interpolator = PathInterpolator(0.5f, 0.0f, 0.0f, 1.0f)
            duration = 800
            addUpdateListener {
                // Each frame writes progress directly and refreshes the face, so the face grows,
                // shrinks and changes expression with the swing.
                progressRef.get()?.let { bar ->
                    bar.progress = it.animatedValue as Int
                    updateFaceFromProgress()
                }
            }
        }
        val settleAnimator = ValueAnimator.ofInt(70, 50).apply {
            interpolator = PathInterpolator(1.0f, 0.0f, 0.3f, 1.0f)
            duration = 400
            addUpdateListener {
                progressRef.get()?.let { bar ->
                    bar.progress = it.animatedValue as Int
                    updateFaceFromProgress()
                }
            }
        }
        progressAnimatorSet?.apply {
            playSequentially(swingAnimator, settleAnimator)
            start()
        }
    }

    /**
     * Of its arguments only containerRef is read; each frame writes the animated width and
     * requests a new layout.
     */
    private class ShowWidthUpdateListener(
        private val startX: Float,
        private val endX: Float,
        private val isRtl: Boolean,
        private val startWidth: Float,
        private val view: FacePopupSlider,
        private val progressRef: WeakReference<PostAbsorbSeekBar?>,
        private val inBurst: Boolean,
        private val containerRef: WeakReference<View?>
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            containerRef.get()?.let { it ->
                val params = it.layoutParams
                params.width = animation.animatedValue as Int
                it.requestLayout()
            }
        }
    }

    /**
     * The bounce starts only in burst mode, after the width animation ends. Animator also calls
     * onAnimationEnd after a cancel.
     */
    private class ShowAnimatorListener(
        private val startX: Float,
        private val endX: Float,
        private val isRtl: Boolean,
        private val startWidth: Float,
        private val view: FacePopupSlider,
        private val progressRef: WeakReference<PostAbsorbSeekBar?>,
        private val inBurst: Boolean,
        private val containerRef: WeakReference<View?>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (inBurst) {
                view.animateProgressBounce(WeakReference(view.seekBar))
            }
        }
    }

    private class HideWidthUpdateListener(
        private val startX: Float,
        private val endX: Float,
        private val isRtl: Boolean,
        private val startWidth: Float,
        private val view: FacePopupSlider,
        private val containerRef: WeakReference<View?>,
        private val progressRef: WeakReference<PostAbsorbSeekBar?>,
        private val callbackRef: WeakReference<(() -> Unit)?>
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            containerRef.get()?.let {con ->
                val params = con.layoutParams
                params.width = animation.animatedValue as Int
                con.requestLayout()
            }
        }
    }

    /**
     * On start it fires the dismiss callback, sets isHiding and disables the seek bar. End and
     * cancel both undo this and set the popup to GONE, and since a cancel is followed by an end,
     * both may run.
     */
    private class HideAnimatorListener(
        private val startX: Float,
        private val endX: Float,
        private val isRtl: Boolean,
        private val startWidth: Float,
        private val view: FacePopupSlider,
        private val containerRef: WeakReference<View?>,
        private val progressRef: WeakReference<PostAbsorbSeekBar?>,
        private val callbackRef: WeakReference<(() -> Unit)?>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.isHiding = false
            progressRef.get()?.isEnabled = true
            view.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {
            view.isHiding = false
            progressRef.get()?.isEnabled = true
            view.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animator) {
            callbackRef.get()?.invoke()
            view.isHiding = true
            progressRef.get()?.isEnabled = false
        }
    }

    /**
     * Refreshes the face from the current progress before dismissing; if the view has already been
     * collected it does nothing.
     */
    private class DelayedDismissTask(private val viewRef: WeakReference<FacePopupSlider>) : Runnable {
        override fun run() {
            viewRef.get()?.let { view ->
                view.updateFaceFromProgress()
                view.dismiss()
            }
        }
    }

    /**
     * Pass-through listener: the view's own inset handling runs unchanged.
     */
    private object InsetsListener : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            return v.onApplyWindowInsets(insets)
        }
    }

    /**
     * Computed once when the class is first used, from application resources and the screen width
     * at that time; later screen width changes are not picked up.
     */
    companion object {
        private val thumbSize: Int = DisplayUtil.instance.dpToPx(25f)
        private val operationBarMarginBottom: Float = BaseApp.INSTANCE.resources.getDimension(R.dimen.home_operationbar_marginbottom)
        /**
         * Usable track width: screen width minus the left bar width and the padding, each taken
         * twice. Example: 1080 - 2×60 - 2×32 = 896.
         */
        private val trackLength: Float = (DisplayUtil.instance.getScreenWidth() -
                BaseApp.INSTANCE.resources.getDimension(R.dimen.home_leftbar_width) * 2 -
                BaseApp.INSTANCE.resources.getDimension(R.dimen.main_seekbar_container_padding_start_end) * 2)
        private val trackInset: Int = DisplayUtil.instance.dpToPx(12f)
        private val defaultLabelWidth: Int = DisplayUtil.instance.dpToPx(56f)
        /**
         * RTL reference width for the slide offset: screen width minus one left bar width.
         */
        private val maxSlideOffset: Int = DisplayUtil.instance.getScreenWidth() -
                BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_leftbar_width)
        private val leftBarWidth: Int = BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_leftbar_width)
        private val itemMarginEnd: Int = BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_item_margin_end)
        private val slideInterpolator: PathInterpolator = PathInterpolator(1.0f, 0.0f, 0.5f, 0.9f)
    }
}
