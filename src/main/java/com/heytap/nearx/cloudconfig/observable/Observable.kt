/*
 * Keeps a list of observers and pushes values and errors to them: dispatch and dispatchError fan
 * out to every registered observer, while the OnSubscribe hook runs once for each new
 * subscription. map, observeOn and subscribeOn each wrap this instance in a new Observable whose
 * hook subscribes back to this one, so a chain registers one observer per stage. Clearing a
 * derived observable clears its upstream, and onEmpty fires when the last observer leaves.
 */
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onEmpty: (() -> Unit)?
) {

    companion object {

        fun <T> create(onSubscribe: OnSubscribe<T>, onEmpty: (() -> Unit)?): Observable<T> {
            return Observable(onSubscribe, onEmpty)
        }

        /**
         * Null values are silently dropped, so a null result from a map transformer never reaches
         * the subscriber.
         */
        private fun <T> deliver(function: ((T) -> Unit)?, o: T?) {
            if (o != null) {
                function?.invoke(o)
            }
        }
    }

    private var scheduler: Scheduler? = null
    /**
     * Copy-on-write, so dispatch loops over a snapshot and observers can dispose themselves during
     * delivery.
     */
    private val observers: MutableList<Observer<T>> = CopyOnWriteArrayList()

    fun <R> map(transformer: (T) -> R): Observable<R> {
        val observable = create(object : OnSubscribe<R> {
            override fun subscribe(subscriber: (R) -> Unit) {
                // Each subscriber to the mapped observable adds its own observer upstream; errors
                // reach it only if it is an ErrorListener.
                this@Observable.subscribe({
                    Companion.deliver<R>(subscriber, transformer(it))
                }, {
                    (subscriber as? ErrorListener)?.onError(it)
                })
            }

        }, {
            clear()
        })
        // Called only to copy this scheduler onto the derived observable so later stages carry it
        // on; the returned observable is discarded.
        scheduler?.let {
            observable.subscribeOn(it)
        }
        return observable
    }

    fun observeOn(scheduler: Scheduler): Observable<T> {
        val observable = create(object : OnSubscribe<T> {

            override fun subscribe(subscriber: (T) -> Unit) {
                // On the io scheduler each value becomes a separate pool task, so values may be
                // delivered out of order.
                this@Observable.subscribe({ value ->
                    scheduler.getWorker().schedule(Runnable {
                        deliver<T>(subscriber, value)
                    })
                }, {
                    (subscriber as? ErrorListener)?.onError(it)
                })
            }

        }) {
            clear()
        }
        this.scheduler?.let {
            observable.subscribeOn(it)
        }
        return observable
    }

    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        // A second call on the same instance throws IllegalArgumentException.
        require(this.scheduler == null) { "you already had set target scheduler for subscriber!!" }
        this.scheduler = scheduler
        return create(object : OnSubscribe<T> {

            override fun subscribe(subscriber: (T) -> Unit) {
                this@Observable.subscribe({ value: T -> this@Observable.scheduler!!.getWorker().schedule(Runnable { deliver<T>(subscriber, value) }) }, { (subscriber as? ErrorListener)?.onError(it) })
            }

        }) {
            clear()
        }
    }

    fun subscribe(subscriber: (T) -> Unit): Disposable {
        return subscribeActual(SafeObserver(subscriber, null), true)
    }

    fun subscribeForever(subscriber: (T) -> Unit): Disposable {
        return subscribeActual(SafeObserver(subscriber, null))
    }

    fun subscribe(subscriber: (T) -> Unit, error: ((Throwable) -> Unit)?): Disposable {
        return subscribeActual(SafeObserver(subscriber, error))
    }

    // With auto set, a SafeObserver is disposed after its first value; any other observer is disposed at once.
    fun subscribeActual(subscriber: Observer<T>, auto: Boolean = false): Disposable {
        // An equal observer is not added twice, but the hook still runs for it.
        if (!observers.contains(subscriber)) {
            observers.add(subscriber)
        }
        try {
            this@Observable.onSubscribe.subscribe(subscriber)
        } catch (e: Exception) {
            // A failing hook sends the error to every registered observer, not just the new one.
            dispatchError(e)
        }
        val subscription = Subscription(this, this@Observable, subscriber, auto)
        if (auto) {
            if (subscriber is SafeObserver<*>) {
                (subscriber as SafeObserver<T?>).setDisposable(subscription)
            } else {
                subscription.dispose()
            }
        }
        return subscription
    }

    /**
     * In derived observables onEmpty clears the upstream, so clear cascades back toward the
     * source.
     */
    fun clear() {
        observers.clear()
        onEmpty?.invoke()

    }

    fun dispatch(result: Any): Boolean {
        val list = observers
        for (observer in observers) {
            deliver(observer as (Any) -> Unit, result)
        }

        // list is the live list, not a copy, so observers that removed themselves during delivery
        // are not counted.
        return list.isNotEmpty()
    }

    fun dispatchError(e: Throwable) {
        for (observer in observers) {
            observer.onError(e)
        }
    }

    private class Subscription<T>(
        private val owner: Observable<T>,
        private val source: Observable<T>,
        private val observer: Observer<T>,
        private val flag: Boolean
    ) :
        Disposable {
        override fun dispose() {
            val list = owner.observers
            // onEmpty runs whenever the list is empty after removal, including when dispose is
            // called again.
            synchronized(list) { list.remove(observer) }
            if (list.isEmpty()) {
                owner.onEmpty?.invoke()
            }
        }
    }

}
