/*
 * Fades the ringtone card mask by the animator's current value, while the choose, record and
 * generate controls fade with the animation's fraction.
 */
package com.heytap.lab.ringtone.ui

import android.animation.ValueAnimator

class AlphaUpdateListener(private val valueAnimator: ValueAnimator, private val activity: RingtoneEditActivity): ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The stored animator is read, not the passed one. Its values must be Floats, or this cast
        // throws.
        activity.binding.ringtoneCardMask.alpha = valueAnimator.animatedValue as Float
        activity.binding.ringtoneLlChoose.alpha = valueAnimator.animatedFraction
        activity.binding.ringtoneLlRecord.alpha = valueAnimator.animatedFraction
        activity.binding.ringtoneBtnGenerate.alpha = valueAnimator.animatedFraction
    }

}
