/*
 * The animator is built on the first play and kept, so a later play restarts the same one;
 * cancelling also resets the rotation.
 */
package com.oplus.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An animated image: playAnimation() starts the animation, which loops (the image turns once a
 * second), and cancelAnimation() stops it.
 */
public class EffectiveAnimationView extends AppCompatImageView {

    private ObjectAnimator animator;

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        if (animator == null) {
            // A linear turn from 0 to 360 degrees joins each cycle smoothly to the next.
            animator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // Cancel leaves the view at whatever angle it reached, so it is turned back to 0, even if
        // nothing ever played.
        setRotation(0f);
    }
}
