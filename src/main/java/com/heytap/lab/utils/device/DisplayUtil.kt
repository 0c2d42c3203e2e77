/*
 * Converts dp to pixels and reads the screen size from the system display metrics, without any
 * Context.
 */
package com.heytap.lab.utils.device

import android.content.res.Resources

object DisplayUtil {

    val instance: DisplayUtil get() = this

    /**
     * Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
