/*
 * Error callback that Subscriber extends and the error forwarders check for.
 */
package com.oplus.nearx.cloudconfig.reactive

/**
 * @Description: 处理异常
 */
interface ErrorConsumer {
    fun onError(e: Throwable)
}
