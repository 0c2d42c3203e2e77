/*
 * Runs a looping loading animation in which three images pulse their alpha between 0.15 and 0.30
 * in a staggered wave, then hides the loading card or shows a retry button. startLoading builds an
 * AnimatorSet and restarts it from its end listener while looping stays true. hideLoading clears
 * the flag and, when asked, cancels the set and posts hiding the card after a delay. The retry
 * button is hidden when loading starts or hides and shown by updateRetryButton.
 */
package com.heytap.lab.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.heytap.lab.R
import com.heytap.lab.utils.FontUtils
import com.heytap.lab.utils.OLabLogger

class LoadingViewLayout(context: Context, attr: AttributeSet) : RelativeLayout(context, attr) {

    /**
     * Read by the end listener to decide whether to restart; cleared by hideLoading and by a
     * cancel.
     */
    private var looping = true
    private var animatorSet: AnimatorSet? = null

    fun startLoading() {
        findViewById<Button>(R.id.retry_btn)?.visibility = View.INVISIBLE
        looping = true
        // A call while the set is running only hides the button and re-arms looping.
        if (animatorSet?.isRunning == true) {
            OLabLogger.warn(TAG, "startLoadingAnimation mAnimationSet isRunning")
            return
        }
        animatorSet = AnimatorSet()
        OLabLogger.warn(TAG, "startLoadingAnimation...")
        // Each image fades in for 1000 ms and out for 800 ms; the second and third start 100 ms
        // and 200 ms later, so one cycle ends at 1200 + 800 = 2000 ms.
        val fadeInOne = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_first), "alpha", 0.15f, 0.30f).apply {
            duration = 1000
        }
        val fadeOutOne = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_first), "alpha", 0.30f, 0.15f).apply {
            startDelay = 1000
            duration = 800
        }
        val fadeInTwo = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_second), "alpha", 0.15f, 0.30f).apply {
            startDelay = 100
            duration = 1000
        }
        val fadeOutTwo = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_second), "alpha", 0.30f, 0.15f).apply {
            startDelay = 1100
            duration = 800
        }
        val fadeInThree = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_third), "alpha", 0.15f, 0.30f).apply {
            startDelay = 200
            duration = 1000
        }

        val fadeOutThree = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.percentProgress_third), "alpha", 0.30f, 0.15f).apply {
            startDelay = 1200
            duration = 800
        }
        animatorSet?.playTogether(fadeInOne, fadeOutOne, fadeInTwo, fadeOutTwo, fadeInThree, fadeOutThree)
        animatorSet?.start()
        // Restarting on end is what makes the animation loop; the listener is added after start,
        // which is still before the first cycle ends.
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (looping) {
                    OLabLogger.warn(TAG, "mAnimationSet onAnimationEnd and to start")
                    animatorSet?.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                looping = false
            }
        })
    }

    fun hideLoading(delay: Long, hideLoadingView: Boolean) {
        OLabLogger.warn(TAG, "hideLoading...   hideLoadingView = $hideLoadingView")
        findViewById<Button>(R.id.retry_btn)?.visibility = View.INVISIBLE
        looping = false
        if (hideLoadingView) {
            animatorSet?.cancel()
            // Listeners are removed after the cancel, so the set cannot restart itself later.
            animatorSet?.removeAllListeners()
            // Hiding is posted on the card view, so the fade can be seen for delay ms before the
            // card is removed from layout.
            findViewById<LoadingViewLayout>(R.id.cardview).postDelayed(runnable, delay)
        }
    }

    private val runnable = Runnable {
        findViewById<LoadingViewLayout>(R.id.cardview).visibility = View.GONE
    }

    fun updateRetryButton() {
        // The font appearance is applied only when FontUtils.fontResId is set.
        FontUtils.fontResId?.let {
            findViewById<Button>(R.id.retry_btn).setTextAppearance(it)
        }
        findViewById<Button>(R.id.retry_btn)?.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "LoadingViewLayout"
    }
}
