/*
 * Makes this view a horizontal loading bar that slides back and forth while a loading color fills
 * its background. startLoading computes the travel range, marks the view as loading and starts an
 * endlessly reversing translationX animation. The view is also a lifecycle observer. Pause and
 * destroy cancel the animation and clear the background, but they leave status unchanged. Because
 * of that, a later resume sees STATUS_LOADING and calls startLoading again.
 */
package com.heytap.lab.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.extensions.isLayoutRtl
import kotlin.math.abs

class LogoBgView : View, LifecycleObserver {

    companion object {
        private const val ANIM_DURATION: Long = 1000
        private const val LOADING_WIDTH = 120f
        private const val LOADING_WIDTH_RTL = 150f
        private const val LOADING_RANGE = 285f
        private const val TAG = "LogoBgView"

        private enum class STATUS {
            STATUS_PAUSE, STATUS_LOADING, STATUS_LOADING_STOP
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Eases in and out, so the bar is slow near each end of its sweep and fast in the middle.
     */
    private val pathInterpolator = PathInterpolator(0.9f, 0f, 0.1f, 0.9f)
    /**
     * Holds the STATUS ordinal as an Int, and every check compares against .ordinal. Only
     * startLoading sets it in this class.
     */
    private var status = STATUS.STATUS_PAUSE.ordinal

    private var loadingAnimator: ObjectAnimator? = null

    private var startValue = 0f
    private var endValue = 0f

    /**
     * Range and status are updated even when the animator is already running. In that case the
     * method returns before the background is set or a new animator is built.
     */
    fun startLoading() {
        computeRange()
        status = STATUS.STATUS_LOADING.ordinal
        OLabLogger.warn(TAG, "startLoading")
        loadingAnimator?.let {
            if (it.isRunning) {
                return
            }
        }
        // Resolves the color from the application context, so the bar color does not depend on
        // this view's theme.
        setBackgroundColor(BaseApp.INSTANCE.getColor(R.color.loading_color))
        // Builds a new animator on each real start. A cancelled animator is not running, so it is
        // replaced here rather than restarted.
        loadingAnimator = ObjectAnimator.ofFloat(this, "translationX", startValue, endValue).apply {
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (status == STATUS.STATUS_LOADING_STOP.ordinal) {
                        val animatedValue = animation.animatedValue
                        animatedValue.let {
                            val value = it as Float
                            val abs = abs(abs(value) - abs(startValue))
                            if (value < 0 && abs < 1) {
                                cancelAnimation()
                            }
                        }
                    }
                }
            })
            interpolator = pathInterpolator
            // INFINITE with REVERSE sweeps from start to end in 1000 ms, then back, and repeats
            // until cancelAnimation runs.
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            duration = ANIM_DURATION
            start()
        }
    }

    /**
     * Uses a negative start so the bar begins partly off its left edge. For example, LTR gives
     * -120dp to 165dp and RTL gives -150dp to 135dp, since the end is always start + 285dp.
     */
    private fun computeRange() {
        startValue =
            -1 * (if (isLayoutRtl()) DisplayUtil.dpToPx(LOADING_WIDTH_RTL) else
                DisplayUtil.dpToPx(LOADING_WIDTH)).toFloat()
        endValue = startValue + DisplayUtil.dpToPx(LOADING_RANGE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        OLabLogger.warn(TAG, "onResume $status")
        if (status == STATUS.STATUS_LOADING.ordinal) {
            startLoading()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        OLabLogger.warn(TAG, "onPause mStatus $status")
        cancelAnimation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        OLabLogger.warn(TAG, "onDestroy mStatus $status")
        cancelAnimation()
    }

    /**
     * Clears the background as well as stopping motion, so a paused bar leaves no colored block
     * behind. loadingAnimator is kept.
     */
    private fun cancelAnimation() {
        OLabLogger.warn(TAG, "cancelAnimation")
        setBackgroundColor(BaseApp.INSTANCE.getColor(R.color.coui_transparence))
        loadingAnimator?.cancel()
    }

}
