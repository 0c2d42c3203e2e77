package com.heytap.lab.widgets

import android.view.animation.PathInterpolator

/**
 * A cubic Bézier easing curve from (0, 0) to (1, 1) through the control points (x1, y1) and
 * (x2, y2). The y values may leave 0..1, so the curve can overshoot, e.g. (0.22, 0.94, 0, 1.4).
 */
class BezierInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) : PathInterpolator(x1, y1, x2, y2) {

    companion object {
        /**
         * The press and release of a button, as the app's buttons ease it.
         */
        @JvmStatic
        fun getPressInterpolator() = BezierInterpolator(0.33f, 0f, 0.67f, 1f)

        /**
         * The wheel's settle leg: it starts about as fast as the constant-speed spin before it
         * (slope y1 / x1 = 7) and slows down to rest on the target slice.
         */
        @JvmStatic
        fun getSettleInterpolator() = BezierInterpolator(0.05f, 0.35f, 0.2f, 1f)
    }
}
