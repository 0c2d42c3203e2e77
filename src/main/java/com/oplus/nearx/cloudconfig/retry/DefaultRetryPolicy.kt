/*
 * Fallback retry policy: it keeps the CloudConfig from init only to log failures, does nothing on
 * reset, and always returns a fixed 30-second interval.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfig

class DefaultRetryPolicy : RetryPolicy {

    private var cloudConfig: CloudConfig? = null

    override fun init(cloudConfigCtrl: CloudConfig, context: Context, map: Map<String, String>) {
        this.cloudConfig = cloudConfigCtrl
    }

    override fun onRequestFailed(tag: String) {
        // Before init the field is null, so failures are silently ignored.
        cloudConfig?.run {
            logger?.debug("DefaultRetryPolicyTAG", "request failed.....default policy catch")
        }
    }

    override fun onReset() {

    }

    override fun getRetryInterval() = 30 * 1000L
}
