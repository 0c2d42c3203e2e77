/*
 * Error callback for observeOn: forwards only to an ErrorConsumer downstream, on the calling
 * thread, not through the scheduler.
 */
package com.oplus.nearx.cloudconfig.reactive

/**
 * @Description: 将错误转发给ErrorConsumer
 */

internal class ObserveOnErrorForwarder<T>(private val subscriber: (T) -> Unit) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        if (subscriber is ErrorConsumer) subscriber.onError(e)
    }
}
