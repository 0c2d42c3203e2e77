/*
 * Plays a one-shot haptic effect through the linear motor add-on, using the count argument as the
 * waveform effect type.
 */
package com.heytap.lab.utils

import android.content.Context
import com.heytap.addon.vibrator.LinearMotorController
import com.heytap.addon.vibrator.WaveformEffectWrapper

object BadgeUtils {

    /**
     * These are the click and tick effect types, values a caller can pass to setCount.
     */
    val primaryId = WaveformEffectWrapper.EFFECT_TYPE_CLICK
    val secondaryId = WaveformEffectWrapper.EFFECT_TYPE_TICK

    fun setCount(context: Context, count: Int) {
        val controller = LinearMotorController(context)
        controller.vibrate(
            WaveformEffectWrapper.WaveformEffectBuilder()
                .withEffectType(count)
                .withUsageHint(0)
                .build()
        )
    }
}
