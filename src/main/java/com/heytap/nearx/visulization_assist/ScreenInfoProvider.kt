package com.heytap.nearx.visulization_assist

/**
 * A screen (activity) that names itself and gives its own properties.
 */
interface ScreenInfoProvider {
    val screenProperties: ScreenProperties?
    val screenName: String
}
