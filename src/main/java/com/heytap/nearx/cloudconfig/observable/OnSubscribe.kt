/*
 * Source hook that Observable calls with each new observer to start feeding it.
 */
package com.heytap.nearx.cloudconfig.observable

interface OnSubscribe<T> {
    fun subscribe(subscriber: (T) -> Unit)
}
