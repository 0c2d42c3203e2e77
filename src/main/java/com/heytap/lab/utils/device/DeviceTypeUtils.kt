package com.heytap.lab.utils.device

import android.content.Context
import java.util.Locale

object DeviceTypeUtils {

    private fun locale(context: Context): Locale = context.resources.configuration.locales[0]

    /** Chinese written in traditional characters (script Hant, or Taiwan, Hong Kong, Macau). */
    fun isTraditionalChineseLanguage(context: Context): Boolean {
        val locale = locale(context)
        return locale.language == "zh" && (locale.script == "Hant" || isTraditionalChineseRegion(context))
    }

    fun isTraditionalChineseRegion(context: Context): Boolean =
        locale(context).country in setOf("TW", "HK", "MO")

    fun isNonChineseLanguage(context: Context): Boolean = locale(context).language != "zh"

    /** Chinese text, whose characters stack in a one-em column. */
    fun isSimpleLayoutDevice(context: Context): Boolean = locale(context).language == "zh"
}
