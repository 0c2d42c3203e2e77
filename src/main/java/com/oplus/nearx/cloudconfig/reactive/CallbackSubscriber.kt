/*
 * Wraps an onNext lambda and an optional error lambda as a Subscriber; after either callback runs,
 * it disposes any attached Disposable, ending a synchronous subscription after its first value or
 * error.
 */
package com.oplus.nearx.cloudconfig.reactive

internal class CallbackSubscriber<T>(
        private val subscriber: (T) -> Unit,    //onNext
        private val onErrorCallback: ((Throwable) -> Unit)? //onError
) : Subscriber<T> {

    override fun invoke(t: T) {
        onNext(t)
    }

    override fun onError(e: Throwable) {
        this.onErrorCallback?.invoke(e)
        disposable?.dispose()
    }

    fun onNext(t: T) {
        this.subscriber.invoke(t)
        disposable?.dispose()
    }

    private var disposable: Disposable? = null
    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }
}
