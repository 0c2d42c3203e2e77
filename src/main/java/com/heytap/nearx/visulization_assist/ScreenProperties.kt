package com.heytap.nearx.visulization_assist

/**
 * The properties of a screen, as its [ScreenInfoProvider] gives them.
 */
open class ScreenProperties : BaseProperties
