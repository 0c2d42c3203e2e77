/*
 * Holds three item colors, loaded from color resources when the object is first used, that
 * updateThemeColors can later replace with theme attribute colors, and exposes them through
 * read-only getters. The other helpers turn a packed ARGB int into an RGB channel array and turn
 * channels or an alpha value into two-digit uppercase hex text. blendColors chains these helpers:
 * it combines four colors in three passes, logs each step, and returns the last result as
 * "#RRGGBB".
 */
package com.heytap.lab.ringtone.utils

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.garberex.appcompat.util.AttrColorUtil
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.utils.OLabLogger

object RingtoneColorUtils {

    /**
     * getColorRes reads BaseApp.INSTANCE, so these initializers need that instance to exist before
     * the object is first touched.
     */
    private var mSelectedBgColor = getColorRes(R.color.ringtone_item_bg_color_selected)
    private var mDownloadingBackColor = getColorRes(R.color.ringtone_item_progress_back_color_downloading)
    private var mDownloadingArcColor = getColorRes(R.color.ringtone_item_progress_arc_color_downloading)

    /**
     * Alpha is dropped, so 0x80FF8000 gives [255, 128, 0].
     */
    fun splitRgb(rgb: Int): IntArray {
        val result = intArrayOf(0, 0, 0)
        result[0] = Color.red(rgb)
        result[1] = Color.green(rgb)
        result[2] = Color.blue(rgb)
        return result
    }

    /**
     * Each channel is clamped to 0..255 and written as two hex digits. For example, [300, -5, 171]
     * gives "#FF00AB", because 171 / 16 = 10 (A) and 171 % 16 = 11 (B). An empty array gives "#".
     */
    fun rgbToHex(rgb: IntArray): String {
        var rgbDest = "#"
        for (i in rgb) {
            var dest = i
            if (dest < 0) {
                dest = 0
            } else if (dest > 255) {
                dest = 255
            }
            val digit = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F")
            val hexIndex = dest / 16
            val index = dest % 16
            rgbDest = "$rgbDest${digit[hexIndex]}${digit[index]}"
        }
        return rgbDest
    }

    /**
     * Clamped the same way as rgbToHex, so 128 gives "80" and 300 gives "FF".
     */
    fun alphaToHex(alpha: Int): String {
        var alphaTmp = alpha
        if (alphaTmp < 0) {
            alphaTmp = 0
        } else if (alphaTmp > 255) {
            alphaTmp = 255
        }
        val digit = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F")
        val hexIndex = alphaTmp / 16
        val index = alphaTmp % 16
        return "${digit[hexIndex]}${digit[index]}"
    }

    // 返回当前颜色的16进制表示
    fun blendColors(color1: Int, color2: Int, sAlpha: Float, color3: Int, sAlpha2: Float,
                    color4: Int, sAlpha3: Float): String {
        // First pass, per channel: (1 - sAlpha) * rgb1 + rgb2, truncated and not clamped. With
        // sAlpha 0.5, rgb1 200 and rgb2 40, the channel is 140. resultAlpha works out to 1 for any
        // sAlpha.
        val rgb1 = splitRgb(color1)
        val rgb2 = splitRgb(color2)

        val rgb3 = splitRgb(color3)
        val rgb4 = splitRgb(color4)

        val result = intArrayOf(0, 0, 0)

        for (i in rgb2.indices) {
            result[i] = ((1 - sAlpha) * rgb1[i] + rgb2[i]).toInt()
        }
        val resultAlpha = sAlpha + (1 - sAlpha) * 1
        OLabLogger.warn("ColorUtils", "getCurrentColor sAlpha = $sAlpha, resultAlpha = $resultAlpha  ${alphaToHex((resultAlpha * 255).toInt())}, resutColor = ${rgbToHex(result)}")

        val sAlpha1 = resultAlpha
        // Second pass. sAlpha1 is 1, so tmpAlpha1 equals sAlpha2 and result2Alpha is 1. A channel
        // of 140 gives 0.549, and 2 * 0.549 ≥ 1 takes the else branch. With rgb3 255 the product
        // term is 0, so with sAlpha2 0.8 the channel becomes 0.8 * 255 = 204.
        val tmpAlpha1 = sAlpha1 * sAlpha2
        val result2 = intArrayOf(0, 0, 0)
        val result2Ratio = FloatArray(3)
        val result2Alpha = sAlpha1 + sAlpha2 - tmpAlpha1
        for (i in result2.indices) {
            val srcTmp = result[i] / 255f
            val tmpResult = if (2 * srcTmp < sAlpha1) {
                2 * srcTmp * rgb3[i] / 255f
            } else {
                (tmpAlpha1 - 2 * (sAlpha1 - rgb3[i]/255f) *(sAlpha2 - srcTmp)).toFloat()
            }
            // The unrounded fraction is kept so the third pass does not compound integer
            // truncation.
            result2Ratio[i] = tmpResult
            result2[i] = (tmpResult * 255).toInt()
        }

        OLabLogger.warn("ColorUtils", "getCurrentColor, result2Alpha = $result2Alpha,  ${alphaToHex((result2Alpha * 255).toInt())}, resut2Color = ${rgbToHex(result2)}")

        // Third pass: blends rgb4 with sAlpha3 in the same way, and still tests each channel
        // against sAlpha1.
        val sAlpha2_1 = result2Alpha
        val tmpAlpha2 = sAlpha2_1 * sAlpha3
        val result3 = intArrayOf(0, 0, 0)
        val result3Alpha = sAlpha2_1 + sAlpha3 - tmpAlpha2
        for (i in result3.indices) {
            val srcTmp = rgb4[i]/ 255f
            val tmpResult = if (2 * result2Ratio[i] < sAlpha1) {
                2 * result2Ratio[i] * srcTmp
            } else {
                tmpAlpha2 - 2 * (sAlpha2_1 - srcTmp) * (sAlpha3 - result2Ratio[i])
            }
            // Values outside 0..255 are left as they are here; rgbToHex clamps them only when
            // formatting.
            result3[i] = (tmpResult * 255).toInt()
        }
        OLabLogger.warn("ColorUtils", "getCurrentColor final color ${rgbToHex(result3)}, result3Alpha = $result3Alpha  ${alphaToHex((result3Alpha*255).toInt())}")

        // Only the RGB part is returned; result3Alpha is only written to the log.
        return rgbToHex(result3)

    }

    fun getColorRes(@ColorRes id: Int): Int {
        return ContextCompat.getColor(BaseApp.INSTANCE, id)
    }

    /**
     * The getters read the backing vars, so callers see any colors set by updateThemeColors.
     */
    val selectedBgColor: Int get() = mSelectedBgColor
    val downloadingArcColor: Int get() = mDownloadingArcColor
    val downloadingBackColor: Int get() = mDownloadingBackColor

    /**
     * The arc and back colors are read from the same attribute, so they are equal after this call.
     * The comparisons only skip an assignment that would not change anything.
     */
    fun updateThemeColors(context: Context) {
        val selectedBgColor = AttrColorUtil.getAttrColor(context, R.attr.couiTintControlNormal, 0)
        val downloadingArcColor = AttrColorUtil.getAttrColor(context, R.attr.couiTintLightNormal, 0)
        val downloadingBackColor = AttrColorUtil.getAttrColor(context, R.attr.couiTintLightNormal, 0)
        if (mSelectedBgColor != selectedBgColor) {
            mSelectedBgColor = selectedBgColor
        }
        if (mDownloadingArcColor != downloadingArcColor) {
            mDownloadingArcColor = downloadingArcColor
        }
        if (mDownloadingBackColor != downloadingBackColor) {
            mDownloadingBackColor = downloadingBackColor
        }
    }
}
