package com.heytap.nearx.track

/**
 * @Description: apk build info
 */
interface BuildInfo {

    /**
     * appid
     */
    fun getAppId(): String

    /**
     * app name
     */
    fun getAppName(): String

    /**
     * deviceInfo
     */
    fun getDeviceInfo(): AreaCode

    /**
     * channel
     */
    fun getChannel(): String

    /**
     * token
     */
    fun getToken(): String


    /**
     * This is the only nullable getter. The other getters must always return a value.
     */
    fun getProcessorConfig():OpenId?
}
