package com.heytap.nearx.track

/**
 * @Description: apk build info
 */
interface BuildInfo {

    /**
     * appid
     */
    val appId: String

    /**
     * app name
     */
    val appName: String?

    /**
     * deviceInfo
     */
    val deviceInfo: AreaCode

    /**
     * channel
     */
    val channel: String

    /**
     * token
     */
    val token: String?


    /**
     * appName, token and processorConfig may be null. The others must always have a value.
     */
    val processorConfig: OpenId?
}
