/*
 * Source logic run for each subscription, given the subscriber to push values to.
 */
package com.oplus.nearx.cloudconfig.reactive

/**
 * @Description:处理发射出来的数据类型
 */
interface OnSubscribe<T> {
    fun subscribe(subscriber: (T) -> Unit)
}
