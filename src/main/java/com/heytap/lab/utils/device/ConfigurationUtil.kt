package com.heytap.lab.utils.device

import android.content.Context
import android.content.res.Configuration

object ConfigurationUtil {

    /** The context with the system font size setting left out (font scale 1). */
    fun withDefaultFontScale(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.fontScale = 1f
        return context.createConfigurationContext(configuration)
    }
}
