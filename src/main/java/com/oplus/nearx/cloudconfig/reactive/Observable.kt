/*
 * Implements a small push-based stream: create wraps an OnSubscribe, and map, observeOn and
 * subscribeOn each return a new Observable whose OnSubscribe subscribes to this one and relays
 * every value, transformed or run through a Scheduler executor. subscribeSubscriber records the
 * subscriber in a copy-on-write list and then runs OnSubscribe, while emit and notifyError push
 * values or errors to every recorded subscriber. Disposing a subscription removes its subscriber
 * and fires onDispose once the list is empty. A derived Observable's onDispose calls
 * unsubscribeAll on the upstream, so disposal walks up the chain.
 */
package com.oplus.nearx.cloudconfig.reactive

import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 作用：编写响应式编程Observer
 */
class Observable<T> private constructor(
        private val onSubscribe: OnSubscribe<T>,
        private val onDispose: (() -> Unit)?
) {


    //create
    companion object {

        /**
         * onDispose may be null, in which case disposal only edits the subscriber list.
         */
        fun <T> create(onSubscribe: OnSubscribe<T>, onDispose: (() -> Unit)?): Observable<T> {
            return Observable(onSubscribe, onDispose)
        }

        /**
         * A null value or a null subscriber is dropped silently, so a transformer returning null
         * sends nothing downstream.
         */
        private fun <T> emitNonNull(subscriber: ((T) -> Unit)?, t: T?) {
            if (t != null && null != subscriber) subscriber.invoke(t)
        }
    }


    //设置scheduler
    private var scheduler: Scheduler? = null

    //集合
    private val subscribers: MutableList<Subscriber<T>> = CopyOnWriteArrayList()


    //map对应的是subscribeOn
    //将发送的数据经过Function变换，变成另外一种类型的数据再发射给subscriber，subscribe只能支持事件T类型
    fun <R> map(transformer: (T) -> R): Observable<R> {
        // The onDispose lambda below calls unsubscribeAll on this upstream Observable, not on the
        // new one.
        return create(
                object : OnSubscribe<R> {
                //无论怎样，map始终在当前制定线程运行
                override fun subscribe(subscriber: (R) -> Unit) {
                    this@Observable.subscribe(
                            subscriber = { emitNonNull(subscriber, transformer(it)) },
                            onErrorCallback = ObservableErrorForwarder<R>(subscriber)
                    )
                }
            },
            onDispose = { unsubscribeAll() }
        )
                .also { newObservable ->
                    scheduler?.run {
                    //执行到doOnNext的线程是由subscribeOn指定的线程，后面的所有线程都是接着这个线程往下执行，知道
                        newObservable.subscribeOn(this)
                    }
                }

    }


    //线程指定
    fun observeOn(scheduler: Scheduler): Observable<T> {
        return create(
                object : OnSubscribe<T> {
                override fun subscribe(subscriber: (T) -> Unit) {
                    // Each upstream value is handed to the executor, so the downstream subscriber
                    // runs on that scheduler's thread. Errors use the forwarder and are not
                    // scheduled.
                    this@Observable.subscribe(
                            subscriber = { t ->
                                scheduler.executor.execute(
                                        Callable {
                                            emitNonNull(subscriber, t)
                                        }
                                )
                            },
                            onErrorCallback = ObserveOnErrorForwarder(subscriber)
                    )
                }
            },
            onDispose = { unsubscribeAll() }
        ).also {
            // Copies this Observable's scheduler onto the new one, as map does.
            this@Observable.scheduler?.run { it.subscribeOn(scheduler = this) }
        }
    }


    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        // The check applies per instance: only the Observable this is called on is marked. The
        // Observable it returns keeps a null scheduler.
        if (this.scheduler != null) throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        //subscribeOn指定执行doOnNext前面代码的发送事件所在的线程，在一次订阅中多次指定subscribeOn 只有第一次指定的有效，即想有多次切换发送事件的线程，只能使用observeOn
        this.scheduler = scheduler
        // Values go through the scheduler read at delivery time. If it were null, the value would
        // be dropped.
        return create(
                onSubscribe = object : OnSubscribe<T> {
                override fun subscribe(subscriber: (T) -> Unit) {
                    //发射数据的时候切换到指定线程
                    this@Observable.subscribe(
                            subscriber = { t ->
                                this@Observable.scheduler?.run {
                                //线程切换是被SubscribeOn操作符下面的doOnXXX才发生影响
                                    this.executor.execute(
                                            Callable {
                                                emitNonNull(subscriber, t)
                                            }
                                    )
                                }
                            },
                            onErrorCallback = SubscribeOnErrorForwarder(subscriber)
                    )
                }
            },  //doOnDispose
            onDispose = { unsubscribeAll() })
    }


    //将此observable与某订阅者进行绑定
    fun subscribe(subscriber:(t:T)->Unit,onErrorCallback:((Throwable) -> Unit)?):Disposable{

        // isSync stays false here, so no Disposable is attached and the subscription lasts until
        // dispose is called.
        return subscribeSubscriber(CallbackSubscriber(subscriber,onErrorCallback))
    }


    fun subscribeSubscriber(subscriber: Subscriber<T>, isSync: Boolean = false): Disposable {
        with(subscribers) {
            // Adding the same subscriber twice stores it once, but OnSubscribe still runs again
            // for it.
            if (!contains(subscriber)) add(subscriber)
        }

        try {
            this.onSubscribe.subscribe(subscriber)

        } catch (e: Exception) {
            // The error goes to every recorded subscriber, not only the one that failed to
            // subscribe.
            notifyError(e)
        }

        // owner and source are both this Observable; dispose edits only the owner's list.
        val objects = ObservableSubscription<T>(this, this, subscriber, isSync)
        // For sync subscriptions, a CallbackSubscriber detaches after its first value or error.
        // Any other Subscriber is detached at once, after OnSubscribe has run, so only values
        // emitted synchronously during it reach it.
        if (isSync) {
            if (subscriber is CallbackSubscriber<*>) {
                (subscriber as CallbackSubscriber<T>).setDisposable(objects)
            } else {
                objects.dispose()
            }

        }
        return objects

    }

    //反注册
    fun unsubscribeAll() {
        // Chained derived Observables reach their upstream through onDispose, so one call can
        // clear the whole chain.
        this.subscribers.clear()
        onDispose?.invoke()
    }

    /**
     * A value reaches subscribers through their invoke. The result is true when at least one
     * subscriber is still recorded after delivery.
     */
    fun emit(result: Any): Boolean {
        val subscribers = this.subscribers
        for (s in subscribers) {
            emitNonNull(s as (Any) -> Unit, result)
        }
        return !subscribers.isEmpty()
    }


    /**
     * A CallbackSubscriber built without an error callback ignores the error, though it still
     * disposes any attached Disposable.
     */
    fun notifyError(e: Throwable) {
        val subscribers = this.subscribers
        for (s in subscribers) {
            s.onError(e)
        }
    }

    /**
     * @Description:订阅者
     */
    internal class ObservableSubscription<T>(
            private val owner: Observable<T>,
            private val source: Observable<T>,
            private val subscriber: Subscriber<T>,
            private val isSync:Boolean
    ) : Disposable {

        /**
         * A subscriber that is not in the list is left alone. Each call that then finds the list
         * empty invokes onDispose, repeat calls included.
         */
        override fun dispose() {
            owner.subscribers.also {
                var obj = it
                synchronized(it) {
                    if (obj.indexOf(subscriber) >= 0) obj.remove(subscriber)
                }
            }.also {
                if (it.isEmpty()) owner.onDispose?.invoke()
            }
        }

    }
}
