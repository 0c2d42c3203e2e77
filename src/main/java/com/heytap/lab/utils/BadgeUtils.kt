package com.heytap.lab.utils

import android.content.Context
import com.heytap.addon.vibrator.a_2
import com.heytap.addon.vibrator.b_2

object BadgeUtils {

    val primaryId = b_2.apl
    val secondaryId = b_2.apm

    /**
     * The count is passed through unchanged; zero and negative values are not adjusted here.
     */
    fun setCount(context: Context, count: Int) {
        val controller = a_2(context)
        controller.a(
            b_2.a_2()
                .cF(count)
                .cG(0)
                .qu()
        )
    }
}
