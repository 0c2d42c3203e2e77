package com.heytap.nearx.track

/**
 * @Description: interceptor
 */
interface Interceptor {

    /**
     * intercept
     */
    fun intercept(eventData: EventData): EventResult

}
