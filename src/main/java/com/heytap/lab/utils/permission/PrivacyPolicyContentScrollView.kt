/*
 * Limits a ScrollView's height to a pixel value read from a styled attribute. Only the size part
 * of the parent's height constraint is lowered, and its mode is kept. Width is passed through
 * unchanged.
 */
package com.heytap.lab.utils.permission

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.heytap.lab.base.R
import kotlin.math.min

class PrivacyPolicyContentScrollView : ScrollView {

    // Upper bound for the measured height, read from the styled attributes
    private var mHeight: Int = 0


    constructor(context: Context) : super(context)

    /**
     * Delegates with defStyle 0, so both XML paths read the attribute in the three-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle) {
        context.obtainStyledAttributes(attrs, R.styleable.PrivacyPolicyContentScrollView).apply {
            // If the attribute is missing this stays 0, and onMeasure then clamps every height to
            // 0.
            mHeight =
                getDimensionPixelOffset(R.styleable.PrivacyPolicyContentScrollView_max_width, 0)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)

        // For example, the parent offers 900 px and mHeight is 600, so 600 is offered to the
        // ScrollView. If the parent offers 400, 400 is kept.
        heightSize = min(heightSize, mHeight)

        val maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec)
    }

}
