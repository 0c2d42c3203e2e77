package com.heytap.nearx.cloudconfig.observable

// Once a disposable is set, the observer disposes itself after the first value or error.
class SafeObserver<T>(
    private val onNext: (T) -> Unit,
    private val onError: ((Throwable) -> Unit)?
) : Observer<T> {
    private var disposable: Disposable? = null

    /**
     * Goes through the member onNext below, so one-shot disposal also applies here.
     */
    override fun invoke(p1: T) {
        onNext(p1)
    }

    override fun onError(e: Throwable) {
        onError?.invoke(e)
        disposable?.dispose()
    }

    fun onNext(p1: T) {
        onNext?.invoke(p1)
        disposable?.dispose()
    }

    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }
}
