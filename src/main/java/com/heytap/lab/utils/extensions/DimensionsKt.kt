/*
 * Converts dp to pixels using the app's display density, and blends two numbers linearly by a
 * fraction.
 */
package com.heytap.lab.utils.extensions

import com.heytap.lab.BaseApp

fun dpToPx(dp: Int): Int {
    val r = BaseApp.INSTANCE.resources
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
    // 0.5, which is 5.
    return (dp * r.displayMetrics.density + 0.5f).toInt()
}

fun Any.mixFloat(start: Float, end: Float, fraction: Float): Float = start * (1 - fraction) + end * fraction

fun Any.mixInt(start: Int, end: Int, fraction: Float): Int = (start * (1 - fraction) + end * fraction).toInt()
