/*
 * Lays out visible children in rows from the start edge, mirrored under RTL, and starts a new row
 * whenever the next child's margin box would pass the width left after start and end padding.
 * onMeasure runs that wrapping to size the view: the widest row plus horizontal padding unless the
 * width is EXACTLY, and the summed row heights plus vertical padding unless the height is EXACTLY.
 * onLayout groups the children into rows again, fills rows and rowHeights, and then places each
 * row below the one before it. Every child's layoutParams must be MarginLayoutParams, or the casts
 * throw.
 */
package com.heytap.lab.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.heytap.lab.utils.extensions.isLayoutRtl
import kotlin.math.max

class FlowLayout : ViewGroup {
    /**
     * Rebuilt on each onLayout: the visible children of each row, with that row's height at the
     * same index in rowHeights.
     */
    private val rows = ArrayList<List<View>>()
    private val rowHeights: ArrayList<Int> = ArrayList<Int>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val realWidth = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val realHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val childCount = this.childCount
        var rowWidth = 0
        var maxViewWidth = 0
        var totalHeight = 0

        // Height of the row being filled, which is its tallest margin box so far; it is added to
        // totalHeight only when the row closes.
        var tempHeight = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            if (childView.visibility == GONE) {
                // A GONE last child skips the closing step at the end of the loop, so the open row
                // is closed here instead.
                if (i == childCount - 1) {
                    maxViewWidth = max(rowWidth, maxViewWidth)
                    totalHeight += tempHeight
                }
                continue
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)
            val margin: ViewGroup.MarginLayoutParams =
                childView.layoutParams as ViewGroup.MarginLayoutParams
            val childWidth = childView.measuredWidth + margin.marginStart + margin.marginEnd
            val childHeight = childView.measuredHeight + margin.topMargin + margin.bottomMargin
            rowWidth += childWidth
            // Example: with 300 usable width and children 120 wide, the third child brings
            // rowWidth to 360, so the row closes at 240 and the third child opens the next row at
            // 120.
            if(rowWidth > realWidth - paddingStart - paddingEnd){
                maxViewWidth = max(maxViewWidth, rowWidth - childWidth)
                totalHeight += tempHeight
                rowWidth = childWidth
                tempHeight = childHeight
            }else{
                tempHeight = max(tempHeight, childHeight)
            }
            if(i == childCount -1){
                maxViewWidth = max(rowWidth, maxViewWidth)
                totalHeight += tempHeight
            }
        }
        // When the width is not EXACTLY it wraps the widest row, with no clamp to realWidth.
        val maxWidth = if (widthMode != MeasureSpec.EXACTLY){
            maxViewWidth + paddingStart + paddingEnd
        }else{
            realWidth
        }
        val maxHeight = if (heightMode == MeasureSpec.EXACTLY){
            realHeight
        }else{
            totalHeight + paddingTop + paddingBottom
        }

        setMeasuredDimension(maxWidth, maxHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // onLayout can run many times, so the rows from any earlier pass are dropped first.
        rows.clear()
        rowHeights.clear()
        val width = width

        var lineWidth = 0
        var lineHeight = 0

        var lineViews = ArrayList<View>()
        val childCount = this.childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) {
                continue
            }
            val lp = child.layoutParams as MarginLayoutParams

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            // The same overflow test as in onMeasure, but checked against the laid-out width
            // rather than the measure spec.
            if (childWidth + lineWidth + lp.marginStart + lp.marginEnd > width - paddingStart - paddingEnd) {
                rowHeights.add(lineHeight)
                rows.add(lineViews)
                lineWidth = 0
                lineHeight = childHeight + lp.topMargin
                lineHeight += lp.bottomMargin
                lineViews = ArrayList()
            }

            lineWidth += childWidth + lp.marginStart + lp.marginEnd
            lineHeight = max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin)

            lineViews.add(child)
        }

        // The last row is never closed inside the loop, so it is added here.
        rowHeights.add(lineHeight)
        rows.add(lineViews)

        var left = paddingStart
        var top = paddingTop

        val lineNum = rows.size
        for (i in 0 until lineNum) {
            // This cast holds because each row is added as an ArrayList.
            lineViews = rows[i] as ArrayList<View>
            lineHeight = rowHeights[i]

            for (j in 0 until lineViews.size) {
                val child = lineViews[j]
                // GONE children are left unplaced, and they took no part in the row grouping
                // above.
                if (child.visibility == GONE) {
                    continue
                }
                val lp = child.layoutParams as MarginLayoutParams

                var lc = left
                if (isLayoutRtl()) {
                    // Mirrors the start offset from the right edge. Example: width 500, left 20,
                    // marginStart 8 and child width 100 give lc = 372, so the child spans 372 to
                    // 472 and leaves 28 on its right.
                    lc = width - left - lp.marginStart - child.measuredWidth
                } else {
                    lc += lp.marginStart
                }
                val tc = top + lp.topMargin
                val rc = lc + child.measuredWidth
                val bc = tc + child.measuredHeight

                child.layout(lc, tc, rc, bc)

                // left always advances in start-to-end terms, so the same value serves both
                // directions.
                left += child.measuredWidth + lp.marginStart + lp.marginEnd
            }

            left = paddingStart
            top += lineHeight
        }
    }
}
