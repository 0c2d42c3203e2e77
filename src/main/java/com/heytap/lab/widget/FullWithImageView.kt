/*
 * Image view that takes the full width it is given and sets its height from the drawable's aspect
 * ratio, and that redraws itself slightly see-through in night mode.
 */
package com.heytap.lab.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.garberex.appcompat.util.DarkModeUtil

class FullWithImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    // Full width; height follows the drawable's aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = drawable
        // With no drawable, normal ImageView measuring is used.
        bitmap?.run {
            val imgWidth = intrinsicWidth
            val imgHeight = intrinsicHeight
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: a width of 1080 and a 400 by 300 drawable give 1080 * 300 / 400 = 810.
            val height = (width.toFloat() * imgHeight / imgWidth).toInt()
            setMeasuredDimension(width, height)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun draw(canvas: Canvas) {
        // Alpha is set again on every draw: 0.9 in night mode, otherwise fully opaque.
        alpha = if (DarkModeUtil.isNightMode(context)) 0.9f else 1f
        super.draw(canvas)
    }
}
