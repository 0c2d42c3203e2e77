/*
 * Wraps a text view so that every size passed to setTextSize is converted by
 * TextSizeUtil.getScaledTextSize, using the ratio of scaledDensity to density and a third argument
 * of 2, and is then applied in pixels.
 */
package com.heytap.lab.modules.setting.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.garberex.appcompat.util.TextSizeUtil

class SuitableSizeG2TextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    // 按字体缩放比例换算后以 px 设置字号
    override fun setTextSize(size: Float) {
        val metrics: DisplayMetrics = this.resources.getDisplayMetrics()
        // A density of 0 is replaced by 1, so the divisor is never zero and the ratio becomes
        // scaledDensity itself.
        val px = TextSizeUtil.getScaledTextSize(size, metrics.scaledDensity / if (metrics.density == 0f) 1f else metrics.density, 2)
        // The already scaled value is applied as raw pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }
}
