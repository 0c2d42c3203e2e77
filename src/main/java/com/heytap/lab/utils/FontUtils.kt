/*
 * Picks the app's display font by locale. A Traditional Chinese language or region gets a medium
 * sans-serif typeface and the TC text style, and other Chinese setups get the heavy bundled font
 * and the LabFont style.
 */
package com.heytap.lab.utils

import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.device.DeviceTypeUtils

object FontUtils {

    private val boldTypeface: Typeface = Typeface.create("sans-serif-medium", 0)

    @JvmStatic
    fun applyFont(textPaint: TextPaint) {
        textPaint.typeface =
            if (DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) || DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE)) {
                this.boldTypeface
            } else {
                ResourcesCompat.getFont(BaseApp.INSTANCE, R.font.opposans_heavy)
            }
    }

    val fontResId: Int?
        get() = when {
            DeviceTypeUtils.isTraditionalChineseLanguage(BaseApp.INSTANCE) || DeviceTypeUtils.isTraditionalChineseRegion(BaseApp.INSTANCE) -> R.style.LabTCFont

            // Checked after the Traditional Chinese test, so null, meaning no style, applies only
            // to non-Chinese languages.
            DeviceTypeUtils.isNonChineseLanguage(BaseApp.INSTANCE) -> null

            else -> R.style.LabFont
        }
}
