/*
 * Contract for retry strategies: initialised with config and context, told about failed requests
 * and resets, and supplying the retry delay in milliseconds.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfig

interface RetryPolicy {

    fun init(cloudConfigCtrl: CloudConfig, context: Context, map: Map<String, String>)

    fun onRequestFailed(tag: String)

    fun onReset()

    /**
     * @return Millis
     */
    fun getRetryInterval(): Long

}
