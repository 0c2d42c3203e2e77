/*
 * Default retry policy: init keeps the controller, a failed retry logs a debug line through its
 * logger, reset does nothing, and the delay is fixed.
 */
package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigInstance

/**
 * @description 默认重试策略实现类
 */
class DefaultRetryPolicy : RetryPolicy {
    private var mController: CloudConfigInstance? = null
    override fun init(cloudConfigCtrl: CloudConfigInstance,
                      context: Context,
                      map: Map<String, String>) {
        mController = cloudConfigCtrl
    }

    override fun onRetryFailed(tag: String) {
        // Silent until init has stored a controller.
        mController?.logger?.debug("DefaultRetryPolicyTAG", "request failed.....default policy catch")

    }

    override fun onReset() {}
    override fun getRetryDelay(): Long {
        return 30000
    }
}
