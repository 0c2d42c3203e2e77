/*
 * Runs the base query again each time the config's state calls for it and delivers the results
 * through an Observable. query registers this instance as a listener on the config's ConfigTrace.
 * The listener is the Int callback invoke, and the observable's dispose action removes it again.
 * publish emits the config code on the subject, which makes the mapped query run again. publish is
 * triggered at subscribe time if the state is already settled, and later on state changes reported
 * through invoke. A query made while the state is retryable is turned into a ConfigException and
 * sent on through notifyError.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.area.ConfigException
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams as QueryParams
import com.heytap.nearx.cloudconfig.bean.isFinishedState as isFailed
import com.heytap.nearx.cloudconfig.bean.isUnmatchedState as isLoaded
import com.heytap.nearx.cloudconfig.bean.isInProgressState as isUpdated
import com.oplus.nearx.cloudconfig.reactive.ErrorConsumer
import com.oplus.nearx.cloudconfig.reactive.Observable
import com.oplus.nearx.cloudconfig.reactive.OnSubscribe
import com.oplus.nearx.cloudconfig.reactive.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

internal class ConfigObservable<T>(
    private val cloudConfig: CloudConfig,
    configCode: String
) : BaseObservable<T>(cloudConfig, configCode), ErrorConsumer, (Int) -> Unit {

    /**
     * Set by each publish. While false, invoke also emits for a first isLoaded or isFailed state.
     * Once true, invoke emits only for isUpdated or retryable states.
     */
    private val loaded: AtomicBoolean = AtomicBoolean(false)

    private val config: ConfigTrace = cloudConfig.getConfigTrace(configCode)
    private val subject: Observable<String> = Observable.create(
        object : OnSubscribe<String> {
            override fun subscribe(subscriber: (String) -> Unit) {
                var state = config.state
                when {
                    // Once initialized, only isLoaded or isFailed emit at once. Any other state
                    // waits for invoke, with nothing logged.
                    cloudConfig.isInitialized -> {
                        if (isLoaded(state) || isFailed(state)) {
                            publish("onConfigSubscribed, fireEvent user localResult ${config.describeErrorCode()}")
                            return
                        }
                    }
                    // Before initialization, an isUpdated or isFailed state emits right away.
                    // Anything else just logs that it is waiting.
                    isUpdated(state) || isFailed(state) -> {
                        publish("onConfigSubscribed, fireEvent with netResult $state")
                        return
                    }
                    else -> {
                        cloudConfig.logger.info(
                            TAG,
                            "onConfigSubscribed, wait for Init ..."
                        )
                    }
                }
            }
        },
        {
            // Runs on dispose. It undoes the addListener made in query.
            config.removeListener(this)
            cloudConfig.logger.info(
                TAG,
                "onDisposed, unregister current observable ... "
            )
        }
    )

    /**
     * This is the state-change callback; being an (Int) -> Unit lets this object be passed to
     * addListener. isUpdated and retryable states are checked first, so they emit whether or not a
     * publish has already happened.
     */
    override fun invoke(state: Int) {
        when {
            isUpdated(state) || config.isRetryable(state) -> {
                publish("onConfigChanged, fireEvent with state: ${config.describeErrorCode()}...")
                return
            }
            cloudConfig.isInitialized && !loaded.get() -> {
                when {
                    // When isFireUntilFetched is set, a local isLoaded state does not emit; only a
                    // later update, failure or retryable state will.
                    isLoaded(state) && !cloudConfig.isFireUntilFetched -> {
                        publish("onConfigLoaded, fireEvent for first time, state: ${config.describeErrorCode()}")
                        return
                    }
                    isFailed(state) -> {
                        val describeFull = config.describeErrorCode()
                        publish("onConfigFailed, fireEvent for first time, state: $describeFull")
                        return
                    }
                    else -> {
                        cloudConfig.logger.info(
                            TAG,
                            "onConfigStateChanged,  need not fireEvent, state: ${config.describeErrorCode()}"
                        )
                    }
                }
            }
            else -> {
                cloudConfig.logger.info(
                    TAG,
                    "onConfigStateChanged,  needn't fireEvent, state: ${config.describeErrorCode()}"
                )
            }
        }
    }


    override fun <R> query(
        queryParams: QueryParams,
        adapter: ResultAdapter
    ): R? {
        // A listener is added on every call. Each one is removed only when its observable is
        // disposed.
        config.addListener(this)
        return subject.observeOn(Scheduler.getDefault())
            .map {
                // A non-null result is thrown away while the current state is retryable. Both that
                // case and a null result end in onError and a null emission.
                queryEntities<T>(queryParams, adapter)?.takeIf {
                    !config.isRetryable(config.state)
                } ?: run {
                    onError(ConfigException(config.describeErrorCode(), config.state))
                    null
                }
            } as R?
    }

    private fun publish(method: String) {
        // The code is emitted before loaded is set. An invoke running at the same moment may
        // therefore still see loaded as false.
        subject.emit(configCode)
        loaded.set(true)
        cloudConfig.logger.info(TAG, method)
    }

    override fun onError(e: Throwable) {
        // Passes the error to the subscriber through the subject instead of throwing it.
        subject.notifyError(e)
    }

}
