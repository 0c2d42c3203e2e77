/*
 * Parses a Long leniently, with a fallback value.
 */
package com.heytap.lab.utils

import android.util.Log

object NumberUtils {
    fun parseLongOrDefault(longStr: String, default: Long): Long {
        // Blank input returns the default without logging; text such as 12a is logged and also
        // gives the default.
        return if (longStr.isBlank()) {
            default
        } else {
            try {
                longStr.toLong()
            } catch (e: Exception) {
                Log.d("NumberUtils", "parse long failed, $longStr", e)
                default
            }
        }
    }
}
