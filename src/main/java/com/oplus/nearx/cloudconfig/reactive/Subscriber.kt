package com.oplus.nearx.cloudconfig.reactive

/**
 * @Description: 订阅者---观察者
 */
interface Subscriber<T> : (T) -> Unit, ErrorConsumer
