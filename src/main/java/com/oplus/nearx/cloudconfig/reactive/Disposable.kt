/*
 * Handle from subscribing; here, dispose detaches the subscriber from its Observable.
 */
package com.oplus.nearx.cloudconfig.reactive

/**
 * @Description: 判断是否消费掉了
 */
interface Disposable {
    fun dispose()
}
