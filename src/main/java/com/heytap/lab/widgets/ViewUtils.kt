/*
 * Provides shared helpers for custom views. They pick a color from a ColorStateList for a view's
 * current drawable state, with a fallback, and test whether a touch lies inside a view.
 */
package com.heytap.lab.widgets

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import kotlin.jvm.JvmStatic

object ViewUtils {
    private val DEFAULT_TEXT_COLOR = Color.parseColor("#4D4D4D")
    /**
     * Black at 5% alpha: 255 * 0.05 = 12.75, which truncates to 12.
     */
    private val DEFAULT_OVERLAY_COLOR = Color.argb((255 * 0.05f).toInt(), 0, 0, 0)

    @JvmStatic
    val defaultColor: Int
        get() = DEFAULT_TEXT_COLOR

    @JvmStatic
    fun resolveColor(view: View, colorStateList: ColorStateList?, defaultColor: Int): Int {
        // Falls back to defaultColor when the list is null.
        return colorStateList?.getColorForState(view.drawableState, defaultColor)
            ?: defaultColor
    }

    @JvmStatic
    fun resolveColorDefault(view: View, colorStateList: ColorStateList?): Int {
        return resolveColor(view, colorStateList, DEFAULT_OVERLAY_COLOR)
    }

    @JvmStatic
    fun isTouchInsideView(event: MotionEvent, view: View): Boolean {
        val x = event.x
        val y = event.y
        // Uses view-local coordinates. The horizontal check leaves out left and right padding,
        // while the vertical check uses the full height.
        return (x >= view.paddingLeft
            && x <= view.width - view.paddingRight
            && y >= 0
            && y <= view.height)
    }
}
