/*
 * Cancels a subscription; each Observable subscribe call returns one.
 */
package com.heytap.nearx.cloudconfig.observable

interface Disposable {
    fun dispose()
}
