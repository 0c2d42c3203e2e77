/*
 * Adjusts a view's existing layout params (start, top or bottom margin, width, height) and
 * reassigns them so the change is applied. It also hit-tests screen coordinates against the view's
 * on-screen bounds, either exactly or scaled about the view's centre. The hit tests write the
 * view's screen position into a caller-supplied two-slot array instead of allocating one.
 */
package com.heytap.lab.utils.extensions

import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * 设置View的StartMargin。
 */
fun View.setMarginStart(marginStart: Int) {
    val lp = layoutParams
    // The three layout-specific classes all extend MarginLayoutParams, so every branch sets the
    // same field. Params that are not margin params are left unchanged.
    if (lp is RelativeLayout.LayoutParams) {
        lp.marginStart = marginStart
    } else if (lp is FrameLayout.LayoutParams) {
        lp.marginStart = marginStart
    } else if (lp is LinearLayout.LayoutParams) {
        lp.marginStart = marginStart
    } else if (lp is ViewGroup.MarginLayoutParams) {
        lp.marginStart = marginStart
    }
    // Reassigning layoutParams makes the view request a new layout so the change takes effect. A
    // view with no params is skipped.
    if (lp != null) layoutParams = lp
}

/**
 * 设置View的TopMargin。
 */
fun View.setMarginTop(topMargin: Int) {
    val lp = layoutParams
    if (lp is RelativeLayout.LayoutParams) {
        lp.topMargin = topMargin
    } else if (lp is FrameLayout.LayoutParams) {
        lp.topMargin = topMargin
    } else if (lp is LinearLayout.LayoutParams) {
        lp.topMargin = topMargin
    } else if (lp is ViewGroup.MarginLayoutParams) {
        lp.topMargin = topMargin
    }
    if (lp != null) layoutParams = lp
}

/**
 * 设置View的BottomMargin。
 */
fun View.setMarginBottom(bottomMargin: Int) {
    val lp = layoutParams
    if (lp is RelativeLayout.LayoutParams) {
        lp.bottomMargin = bottomMargin
    } else if (lp is FrameLayout.LayoutParams) {
        lp.bottomMargin = bottomMargin
    } else if (lp is LinearLayout.LayoutParams) {
        lp.bottomMargin = bottomMargin
    } else if (lp is ViewGroup.MarginLayoutParams) {
        lp.bottomMargin = bottomMargin
    }
    if (lp != null) layoutParams = lp
}


/**
 * 设置View的宽。
 */
fun View.setWidth(width: Int) {
    val lp = layoutParams
    // The value may be a pixel size or a MATCH_PARENT or WRAP_CONTENT constant.
    lp?.let { it: ViewGroup.LayoutParams -> it.width = width }
    if (lp != null) layoutParams = lp
}

/**
 * 设置View的高。
 */
fun View.setHeight(height: Int) {
    val lp = layoutParams
    lp?.let { it: ViewGroup.LayoutParams -> it.height = height }
    if (lp != null) layoutParams = lp
}

fun View.isLayoutRtl(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * View是否被点击。
 */
fun View.isTouchedOnRect(x: Int, y: Int, tempLocation: IntArray): Boolean {
    // getLocationOnScreen fills exactly slots 0 and 1 with x and y, so any other size is rejected
    // with false.
    if (tempLocation.size != 2) return false

    getLocationOnScreen(tempLocation)
    val scanLeft = tempLocation[0]
    val scanTop = tempLocation[1]
    val scanRight = scanLeft + width
    val scanBottom = scanTop + height
    val rect = Rect(scanLeft, scanTop, scanRight, scanBottom)
    // x and y must be screen coordinates. Left and top edges count as inside and right and bottom
    // do not, and a zero-sized view never matches.
    return rect.contains(x, y)
}

/**
 * View是否被点击，点击区域在进行view.size * fraction。
 */
fun View.isTouchedOnRectWithFraction(x: Int, y: Int, tempLocation: IntArray, fractionX: Float, fractionY: Float): Boolean {
    if (tempLocation.size != 2) return false

    getLocationOnScreen(tempLocation)
    val scanLeft = tempLocation[0]
    val scanTop = tempLocation[1]
    val areaWidth = width * fractionX
    val areaHeight = height * fractionY
    // Centres the scaled area on the view. A 100 px wide view at screen x 50 with fractionX 2 gets
    // an area 200 wide: left is 50 - 100 + 50 = 0 and right is 200. A fraction below 1 shrinks the
    // area instead.
    val retangleLeft = scanLeft - areaWidth * 0.5f + width * 0.5f
    val retangleTop = scanTop - areaHeight * 0.5f + height * 0.5f
    val rect = RectF(retangleLeft, retangleTop, retangleLeft + areaWidth, retangleTop + areaHeight)
    return rect.contains(x.toFloat(), y.toFloat())
}
