package com.garberex.appcompat.widget.tablayout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * This util class is used to deal with animation in coui tab.
 *
 */

class TabAnimationUtils {

  /**
   * Interpolators are stateless, so these shared instances can be reused across animations.
   */
  static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
  static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
  static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
  static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
  static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

  /**
   * Linearly interpolates between the start and end value of dimension
   *
   * @param startValue The start value of dimension
   * @param endValue The end value of dimension
   * @param fraction The progress from start to end
   * @return The interpolated value of dimension
   */
  static int lerp(int startValue, int endValue, float fraction) {
    // For example, lerp(10, 30, 0.25f) = 10 + round(5.0) = 15. A fraction outside 0..1
    // extrapolates past either end.
    return startValue + Math.round(fraction * (endValue - startValue));
  }
}
