/*
 * Text view that, after its normal drawing, paints mText again on top, rotated 90 degrees so it
 * reads from top to bottom. The text, size and color come from the HomeVerticalTextView
 * attributes. setAppText replaces mText and invalidates, so the text is drawn again.
 */
package com.heytap.lab.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.heytap.lab.R

class HomeVerticalTextView : AppCompatTextView {

    /**
     * Kept apart from the TextView's own text; when it is null, nothing extra is drawn.
     */
    var mText: String? = null
    /**
     * Left null by the one-argument constructor, and then the Paint keeps its default size and
     * color.
     */
    private var textSize: Float? = null
    private var textColor: Int? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        parseAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        parseAttributes(context, attributeSet)
    }

    private fun parseAttributes(context: Context, attributeSet: AttributeSet) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.HomeVerticalTextView)
        array.run {
            mText = getString(0)
            // Read by styleable position: 0 is the text, 2 the size (default 14) and 1 the color
            // (default white).
            textSize = getDimension(2, 14f)
            textColor = getColor(1, Color.WHITE)
            recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val rect = Rect(0, 0, width, height)
        val paint = Paint().apply {
            isAntiAlias = true
            this@HomeVerticalTextView.textColor?.run {
                this@apply.color = this
            }
            this@HomeVerticalTextView.textSize?.run {
                this@apply.textSize = this
            }
            // The font and Paint are built again on every draw.
            typeface = ResourcesCompat.getFont(context, R.font.worksans_black)
        }
        mText?.run {
            val measureTextHeight = measureTextHeight(this, paint)
            // After the 90-degree turn the text height runs along x, so shifting by the center
            // minus half the height centers the glyphs. Example: width 100 and height 40 give a
            // shift of 30.
            canvas.translate(rect.centerX() - measureTextHeight / 2, 0f)
            canvas.rotate(90f, 0f, 0f)
            canvas.drawText(this, 0f, 0f, paint)
        }
    }

    private fun measureTextHeight(s: String, paint: Paint): Float {
        val rect = Rect()
        paint.getTextBounds(s, 0, s.length, rect)
        return rect.height().toFloat()
    }

    fun setAppText(text: String) {
        mText = text
        invalidate()
    }
}
