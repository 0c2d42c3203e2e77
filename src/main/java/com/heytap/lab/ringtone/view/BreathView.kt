/*
 * Base layout for views with a breathing alpha pulse. Subclasses build ObjectAnimators with
 * createBreathAnimator, keep them in mTextBreathAnimatorSet, and override reset, start and stop.
 * The host calls onResume and onPause to restart or cancel the set, and mIsBreathAnimStoppedByUser
 * keeps onResume from restarting it after a deliberate stop. Detaching cancels and drops both
 * animators, so later onResume calls do nothing for that instance.
 */
package com.heytap.lab.ringtone.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.callback.VoidCallback
import com.heytap.lab.utils.OLabLogger

open class BreathView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        // Property initializers run before this body, so the dimension resources replace the 30
        // and 9 defaults. Every constructor repeats this step.
        mTouchLeftRightPadding =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_padding_lr)
        mAdsorptionDistance =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_adsorption)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mTouchLeftRightPadding =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_padding_lr)
        mAdsorptionDistance =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_adsorption)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mTouchLeftRightPadding =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_padding_lr)
        mAdsorptionDistance =
            resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_touch_adsorption)
    }

    companion object {
    }

    var breathListener: VoidCallback? = null
    /**
     * Created empty. It is nulled on detach, after which onResume and onPause skip it.
     */
    var mTextBreathAnimatorSet: AnimatorSet? = AnimatorSet()
    var mTextStopBreathAnimator: ValueAnimator? = null
    /**
     * While true, onResume leaves the set stopped.
     */
    var mIsBreathAnimStoppedByUser = false
    var mTouchLeftRightPadding = 30
    var mAdsorptionDistance = 9
    var mStartScaleMinAnim: ValueAnimator? = null
    var mTouchScaleMinAnim: ValueAnimator? = null
    var mTouchScaleMaxAnim: ValueAnimator? = null

    /**
     * Fades the view from 0.3 to full alpha and back over 2000 ms, restarting indefinitely. The
     * delay applies only before the first cycle, so several views can pulse out of phase.
     */
    fun createBreathAnimator(view: View, delay: Long): ObjectAnimator {
        val mTextBreathAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f, 0.3f)
        mTextBreathAnimator.duration = 2000
        mTextBreathAnimator.startDelay = delay
        mTextBreathAnimator.repeatCount = ObjectAnimator.INFINITE
        mTextBreathAnimator.repeatMode = ObjectAnimator.RESTART
        return mTextBreathAnimator
    }

    /**
     * Empty hooks that subclasses override.
     */
    open fun reset() {}

    open fun start() {}

    open fun stop() {}

    override fun onDetachedFromWindow() {
        if (mTextBreathAnimatorSet != null) {
            // Cancels only a running set; nulling it afterwards releases the animators and the
            // views they target.
            if (mTextBreathAnimatorSet!!.isRunning) {
                mTextBreathAnimatorSet!!.cancel()
            }
            mTextBreathAnimatorSet = null
        }
        if (mTextStopBreathAnimator != null) {
            if (mTextStopBreathAnimator!!.isRunning) {
                mTextStopBreathAnimator!!.cancel()
            }
            mTextStopBreathAnimator = null
        }
        super.onDetachedFromWindow()
    }

    fun onResume() {
        OLabLogger.warn("BreathView", "onResume this=$this")
        // Restarts only when the set exists, is idle, and the user has not stopped it.
        if (this.mTextBreathAnimatorSet != null && !this.mTextBreathAnimatorSet!!.isRunning && !this.mIsBreathAnimStoppedByUser) {
            this.mTextBreathAnimatorSet!!.start()
        }
    }

    fun onPause() {
        OLabLogger.warn("BreathView", "onPause this=$this")
        // Cancels rather than pauses, so onResume starts the set again from its beginning.
        if (this.mTextBreathAnimatorSet != null && this.mTextBreathAnimatorSet!!.isRunning) {
            this.mTextBreathAnimatorSet!!.cancel()
        }
    }
}
