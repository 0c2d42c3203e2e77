/*
 * Collects companion-level helpers for the ringtone screens. They launch an external activity in
 * another package and the system settings ringtone screen, tint drawables, and look up generated
 * resource IDs by name through reflection. They also compute one shared text-size scale for large
 * labels, convert and scale 16-bit little-endian PCM bytes, and start view animations. The shared
 * state lives in the companion: enabledFlag, a reused TextPaint, and bigTxtTextSizeScale. That
 * scale stays cached after its first computation until resetBigTxtTextSizeScale sets it back to
 * null.
 */
package com.heytap.lab.ringtone.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.math.MathUtils
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.utils.FontUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.ApplicationUtil
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.extensions.setHeight
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import kotlin.math.min

class RingtoneCommonUtils {
    companion object {
        /**
         * The intent action and target package used by startClearStorage.
         */
        private const val OPLUS_CLEAN_OS_ACTIVITY: String =  "com.oppo.cleandroid.ui.ClearMainActivity"
        private const val OPLUS_COM_PACK_NAME: String =  "com.coloros.phonemanager"

        /**
         * Stored in the companion, so a single value is shared by every caller in the process.
         */
        private var enabledFlag = false
        fun setEnabledFlag(value: Boolean): Unit {
            enabledFlag = value
        }

        fun getEnabledFlag(): Boolean {
            return enabledFlag
        }

        /**
         * Returns false if anything inside runCatching throws, such as no activity matching the
         * intent; the return inside onFailure leaves the whole function. A non-null requestCode
         * uses startActivityForResult, so the result comes back to the calling activity; null
         * starts the activity without a result.
         */
        fun startClearStorage(activity: Activity, requestCode: Int?): Boolean {
            runCatching {
                val clearIntent = Intent(OPLUS_CLEAN_OS_ACTIVITY)
                clearIntent.setPackage(OPLUS_COM_PACK_NAME)
                requestCode?.let {
                    activity.startActivityForResult(clearIntent, requestCode)
                } ?: run {
                    activity.startActivity(clearIntent)
                }
            }.onFailure {
                OLabLogger.error("Ringtone.CommonUtils", "startClearStorage failed: ${it.message}")
                return false
            }
            return true
        }

        /**
         * When compation is true, colordId is resolved as a color resource through the application
         * resources. When false, it is used directly as an ARGB value. SRC_IN keeps the drawable's
         * alpha and replaces its color. A null drawable is left alone.
         */
        fun setDrawableTint(drawable: Drawable?, @ColorRes colordId: Int, compation: Boolean = true) {
            drawable?.colorFilter = PorterDuffColorFilter(if (compation){BaseApp.INSTANCE.resources.getColor(colordId, null)} else colordId, PorterDuff.Mode.SRC_IN)
        }

        /**
         * Reads the static int field with this name from the generated R.string class; getInt
         * ignores its argument for a static field. A null name returns default without logging. An
         * unknown name throws NoSuchFieldException, which is logged before default is returned.
         */
        fun getStringId(name: String?, default: Int): Int {
            if (name != null) {
                try {
                    val field = R.string::class.java.getField(name)
                    return field.getInt(field.name)
                } catch (e: java.lang.Exception) {
                    OLabLogger.logException("CommonUtils", e)
                }
            }
            return default
        }


        /**
         * Same lookup against R.drawable, with the same fallbacks.
         */
        fun getDrawableId(name: String?, default: Int): Int {
            if (name != null) {
                try {
                    val field = R.drawable::class.java.getField(name)
                    return field.getInt(field.name)
                } catch (e: java.lang.Exception) {
                    OLabLogger.logException("Ringtone.CommonUtils", e)
                }
            }
            return default
        }


        /**
         * Sends the media id to the settings package. The action depends on
         * ApplicationUtil.isValbeRen().
         */
        fun setAsRingtone(mediaId: Long, activity: Activity) {
            OLabLogger.warn("Ringtone.CommonUtils", "setAsRingtoneFromSetting")
            val targetIntent = Intent()
            targetIntent.setPackage("com.android.settings")
            targetIntent.putExtra("audio_id", mediaId)
            targetIntent.action = if (ApplicationUtil.isValbeRen()) {
                "oplus.intent.action.settings.RINGTONE_SETTINGS"
            } else {
                "com.oppo.music.set_ringtone"
            }
            // If the chosen action does not resolve, the second action is used. It is not checked
            // again, so a failure at launch is left to the catch below.
            if (!ApplicationUtil.canResolveIntent(activity, targetIntent)) targetIntent.action = "com.oppo.music.set_ringtone"
            try {
                // Playback is paused before leaving the screen. Only ActivityNotFoundException is
                // caught; any other exception reaches the caller.
                RingtoneResManager.instance.pauseMusic()
                activity.startActivity(targetIntent)
                activity.overridePendingTransition(R.anim.anim_ringtone_enter_setting_as, 0)
            } catch (e: ActivityNotFoundException) {
                OLabLogger.error("Ringtone.CommonUtils", "ActivityNotFoundException: " + e.message)
            }
        }

        /**
         * The single TextPaint is reused for every measurement. A null bigTxtTextSizeScale means
         * no value has been computed yet.
         */
        private var textPaint: TextPaint = TextPaint()
        private var bigTxtTextSizeScale: Float? = null
        fun resetBigTxtTextSizeScale() {
            bigTxtTextSizeScale = null
        }

        /**
         * The width ratio dp(maxWidthDp) / textWidth and the height ratio dp(64) / maxHeightInPx
         * are each clamped to 0..1, and the smaller one wins. At density 3, with maxWidthDp 120
         * (360 px), a text 450 px wide and 180 px tall gives min(0.8, 192 / 180 → 1) = 0.8. A zero
         * width or height divides to Infinity, which clamps to 1.
         */
        private fun computeTextScale(maxWidthDp: Float, textWidth: Float, maxHeightInPx: Float) : Float {
            val realWidthScale = MathUtils.clamp(DisplayUtil.dpToPx(maxWidthDp) / textWidth, 0f, 1f)
            val realHeightScale = MathUtils.clamp(DisplayUtil.dpToPx(64f) / maxHeightInPx, 0f, 1f)
            return min(realWidthScale, realHeightScale)
        }

        /**
         * Returns the cached value if there is one. Otherwise it measures six labels at the big
         * text size against width budgets of 120, 220 and 300 dp. The smallest ratio is used, so
         * all six labels fit at one shared scale, and that scale never exceeds 1.
         */
        fun computeBigTxtTextSizeScale(context: Context): Float {
            bigTxtTextSizeScale?.run {
                return this
            }
            var scaleSet = 1f

            textPaint.textSize =
                context.resources.getDimensionPixelSize(R.dimen.ringtone_edit_speed_big_txt_size)
                    .toFloat()
            FontUtils.applyFont(textPaint)
            // Top to bottom of the font metrics is the full line extent, so it is the height
            // tested against the 64 dp limit.
            val textHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top
            textPaint.measureText(context.resources.getString(R.string.ringtone_speed_slow)).apply {
                scaleSet = min(scaleSet, computeTextScale(120f, this, textHeight))
            }
            textPaint.measureText(context.resources.getString(R.string.ringtone_speed_fast)).apply {
                scaleSet = min(scaleSet, computeTextScale(120f, this, textHeight))
            }

            textPaint.measureText(context.resources.getString(R.string.ringtone_txt_ease)).apply {
                scaleSet = min(scaleSet, computeTextScale(220f, this, textHeight))
            }
            textPaint.measureText(context.resources.getString(R.string.ringtone_txt_excited)).apply {
                scaleSet = min(scaleSet, computeTextScale(220f, this, textHeight))
            }

            textPaint.measureText(context.resources.getString(R.string.ringtone_txt_simple)).apply {
                scaleSet = min(scaleSet, computeTextScale(300f, this, textHeight))
            }
            textPaint.measureText(context.resources.getString(R.string.ringtone_txt_abundant)).apply {
                scaleSet = min(scaleSet, computeTextScale(300f, this, textHeight))
            }

            bigTxtTextSizeScale = scaleSet
            OLabLogger.warn("Ringtone.CommonUtils", "getBigTxtTextSizeScale mBigTxtTextSizeScale=$bigTxtTextSizeScale")

            return bigTxtTextSizeScale ?: 1f

        }

        /**
         * An odd trailing byte is ignored (size / 2). Little-endian order means [0x34, 0x12]
         * becomes 0x1234 (4660). The shorts are a separate array, so changing them does not change
         * bytes.
         */
        fun bytesToShorts(bytes: ByteArray): ShortArray {
            val shorts = ShortArray(bytes.size / 2) // 每两个字节合并为一个 Short
            // 使用 ByteBuffer 来处理字节序
            val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN) // 假设使用小端模式
            val shortBuffer: ShortBuffer = byteBuffer.asShortBuffer()
            shortBuffer.get(shorts)

            return shorts
        }

        /**
         * Inverse of bytesToShorts for one value: 4660 gives [0x34, 0x12].
         */
        fun shortToBytes(value: Short): ByteArray {
            val buffer = ByteBuffer.allocate(2) // Short 占两个字节
            buffer.order(ByteOrder.LITTLE_ENDIAN) // 设置为小端模式
            buffer.putShort(value)
            return buffer.array() // 返回字节数组
        }

        /**
         * Tracks only the largest signed sample, starting at 0. Negative peaks are not counted,
         * and empty or all-negative data returns 0.
         */
        fun maxAmplitude(data: ByteArray): Short {
            var max: Short = 0
            for (sample in bytesToShorts(data)) {
                if (sample > max) {
                    max = sample
                }
            }
            return max
        }

        /**
         * Changes buffer in place. Each scaled sample goes back through shortToBytes because the
         * short array is a copy. Converting to Short keeps the low 16 bits, so 20000 * 2 = 40000
         * wraps to -25536. An odd trailing byte is left as it is.
         */
        fun scaleSamples(buffer: ByteArray, scaleFactor: Float) {
            val signedShorts = bytesToShorts(buffer)
            // 对每两个字节解释为 16 位音频样本并缩放
            for (i in signedShorts.indices) {
                signedShorts[i] = (signedShorts[i] * scaleFactor).toInt().toShort()
                val abc = shortToBytes(signedShorts[i])
                buffer[i * 2] = abc[0]
                buffer[i * 2 + 1] = abc[1]

            }
        }

        /**
         * Animates plain ints between startColor and endColor over the cubic curve (0.33, 0, 0.67,
         * 1) and passes each frame's value to setHeight. The view is forced VISIBLE on the first
         * update, which comes after startDelay.
         */
        fun animateBackground(target: View, startColor: Int, endColor: Int, startDelay : Long = 0, duration: Long = 600L) {
            ValueAnimator.ofInt(startColor, endColor).apply {
                interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
                addUpdateListener { animation ->
                    val currentColor = animation.animatedValue as Int
                    target.setHeight(currentColor)

                    val targetVisible = target.visibility
                    if (targetVisible != View.VISIBLE) {
                        target.visibility = View.VISIBLE
                    }
                }
                this.startDelay = startDelay
                setDuration(duration)
                start()
            }
        }

        fun animateArgbColor(target: View, startColor: Int, endColor: Int, startDelay : Long = 0, duration: Long = 1000L) {
            // ofArgb interpolates each ARGB channel separately, so the frames in between are real
            // colors. ofInt would interpolate the packed int and produce unrelated hues.
            // Visibility is forced the same way as in animateBackground.
            ValueAnimator.ofArgb(startColor, endColor).apply {
                interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
                addUpdateListener { animation ->
                    val currentColor = animation.animatedValue as Int
                    target.setBackgroundColor(currentColor)
                    val targetVisible = target.visibility
                    if (targetVisible != View.VISIBLE) {
                        target.visibility = View.VISIBLE
                    }
                }
                this.startDelay = startDelay
                setDuration(duration)
                start()
            }
        }

    }
}
