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
   * @param startFraction The start value of dimension
   * @param fraction The end value of dimension
   * @return The interpolated value of dimension
   */
  static int lerp(int startFraction, int fraction, float f) {
    // startFraction is the start value, fraction is the end value and f is the progress. For
    // example, lerp(10, 30, 0.25f) = 10 + round(5.0) = 15. An f outside 0..1 extrapolates past
    // either end.
    return startFraction + Math.round(f * (fraction - startFraction));
  }
}
