/*
 * Binds one config key's state to query results, returned either directly or as an Observable that
 * runs the query again each time a signal is fired. A query passes the method arguments through
 * the service method's parameter handlers into EntityQueryParams, can remap its query maps through
 * the converter, asks the entity provider for matching items and hands them to the
 * ResultConverter. In async mode this object registers itself as a state listener on the config
 * trace. invoke(state) and the subscribe callback decide when to fire a signal, and the subscribed
 * flag they share stops later first-load or failure states from firing again.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.api.Mapper
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.bean.ServiceMethod
import com.heytap.nearx.cloudconfig.bean.isFinishedState as isFailed
import com.heytap.nearx.cloudconfig.bean.isUnmatchedState as isLoaded
import com.heytap.nearx.cloudconfig.bean.isInProgressState as isUpdated
import com.heytap.nearx.cloudconfig.observable.ErrorListener
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import com.heytap.nearx.cloudconfig.observable.Scheduler
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves three roles: the MethodInvoker for one service method, the error sink for its stream and,
 * through Function1<Int, Unit>, the state callback registered on configNode.
 */
class ConfigObservable<T> internal constructor(
    private val cloudConfig: CloudConfigInstance,
    private val methodParams: ServiceMethod,
    private val entityConverter: Converter<CoreEntity, T>
) : MethodInvoker<T>,
    ErrorListener,
    Function1<Int, Unit> {

    private val configNode: ConfigTrace = cloudConfig
        .getDataSourceTrace(methodParams.key)

    private val TAG = "Observable[${configNode.configId}]"

    /**
     * Set once a signal has fired. After that, invoke(state) fires only for isUpdated or retryable
     * states.
     */
    private val subscribed = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    private val entityProvider: ConfigTraceReporter<*> = cloudConfig
        .newEntityProvider(methodParams.key, configNode.configType) as ConfigTraceReporter<Any>

    /**
     * Built on first use and shared by every async invoke on this instance.
     */
    private val observable: Observable<String> by lazy {
        Observable.create(
            onSubscribe = object : OnSubscribe<String> {
                // Fires at once on subscription if a result may already exist. Before
                // initialization only isUpdated or isFailed states count, and after it isLoaded or
                // isFailed do. This check ignores the subscribed flag.
                override fun subscribe(subscriber: (String) -> Unit) {
                    val state = configNode.state
                    if (!cloudConfig.isInitialized) {
                        if (isUpdated(state) || isFailed(state)) {
                            fireEvent("onConfigSubscribed, fireEvent with netResult $state")
                        } else {
                            cloudConfig.logger.info(TAG, "onConfigSubscribed but config not ready .. $state")
                        }
                    } else if (isLoaded(state) || isFailed(state)) {
                        fireEvent("onConfigSubscribed, fireEvent user localResult $state")
                    }
                }
            },
            onEmpty = {
                configNode.removeListener(this)
                cloudConfig.logger.info(TAG, "onDisposed, unregister current observable ... ")
            }
        )
    }

    /**
     * Branch order matters. isUpdated or retryable states always fire. Otherwise nothing fires
     * before initialization or after a first signal. The first isLoaded state fires only outside
     * the debug environment, and isFailed fires when nothing above matched.
     */
    override fun invoke(state: Int) {
        when {
            isUpdated(state) || configNode.isRetryable(state) ->
                fireEvent("onConfigChanged, fireEvent with state: $state...")
            !cloudConfig.isInitialized || subscribed.get() ->
                cloudConfig.logger.info(TAG, "onConfigStateChanged,  needn't fireEvent, state; $state")
            isLoaded(state) && !cloudConfig.isEnvDebug ->
                fireEvent("onConfigLoaded, fireEvent for first time, state: $state...")
            isFailed(state) ->
                fireEvent("onConfigFailed, fireEvent for first time, state: $state...")
            else -> cloudConfig.logger.info(TAG, "onConfigStateChanged,  need not fireEvent, state; $state")
        }
    }

    /**
     * Each dispatch makes subscribers run their map step, which ignores the payload and runs the
     * query again.
     */
    private fun fireEvent(message: String) {
        observable.dispatch("")
        subscribed.set(true)
        cloudConfig.logger.info(TAG, message)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> invoke(
        isAsync: Boolean,
        entityType: Type,
        args: Array<Any?>,
        adapter: ResultConverter
    ): R {
        return if (!isAsync) {
            queryEntities(entityType, args, adapter)
        } else {
            // Registers for state changes before the stream is returned; the onEmpty callback
            // above removes this listener again.
            configNode.addListener(this)
            observable
                .observeOn(Scheduler.io)
                .map {
                    // Runs on Scheduler.io. A null query result is reported as an
                    // IllegalStateException carrying configNode's error description, and the item
                    // maps to null.
                    queryEntities<R>(entityType, args, adapter)
                        ?: run {
                            onError(IllegalStateException(configNode.describeErrorCode()))
                            null
                        }
                } as R
        }
    }

    override fun onError(error: Throwable) {
        observable.dispatchError(error)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> queryEntities(entityType: Type, args: Array<Any?>?, adapter: ResultConverter): R {

        var defaultValue: T? = null
        methodParams?.let {

            try {
                val params = EntityQueryParams(entityType = entityType)

                // p moves forward once per handler, so handler i receives args[i]; with null args
                // every handler receives null.
                var p = 0
                for (handler in it.parameterHandlers ?: emptyArray()) {
                    handler?.apply(params, args?.let { a -> p++; a[p - 1] })
                }

                // Tags the query with the config id before conversion; the tag reaches adaptResult
                // through params.extInfo.
                params.putExtInfo("config_code", configNode.configId)
                convertQueryMaps(params)
                // Captured before the provider is queried, so the fallback after the catch can
                // still return it.
                defaultValue = params.defaultValue as T?

                cloudConfig.logger.info("Query[${configNode.configId}]", "$params, EntityProvider：${entityProvider.javaClass.simpleName}")
                // Only the three store types are queried; any other provider gives an empty list,
                // so the adapter falls back to the default. For CoreEntityStore, null items are
                // dropped, and a null conversion throws into the catch below.
                val entities: List<T> = when (val entityProvider = entityProvider) {
                    // Query CoreEntity
                    is CoreEntityStore -> entityProvider.queryEntities(params).filterNotNull()
                        .map { element -> entityConverter.convert(element as CoreEntity)!! }
                    // Query ConfigManifest
                    is ConfigManifestStore -> entityProvider.queryEntities(params) as List<T>
                    // Query configFile
                    is ConfigFileStore -> entityProvider.queryEntities(params) as List<T>
                    else -> emptyList<T>()
                }
                return adapter.adaptResult(entities, defaultValue, params.extInfo) as R
            } catch (e: Exception) {
                // Any exception, including a failed cast, is only logged, and execution falls
                // through to the fallback below.
                cloudConfig.logger.warn("Query[${configNode.configId}]",
                    "query entities failed , reason is $e")
            }

        }

        // Reached after an exception; it returns whatever default was captured before the failure,
        // with empty extInfo.
        return adapter.adaptResult(emptyList<T>(), defaultValue, emptyMap()) as R

    }

    @Suppress("UNCHECKED_CAST")
    private fun convertQueryMaps(params: EntityQueryParams) {
        // Applies only when the entity converter is also a Mapper, and both maps are rewritten in
        // place. toMap copies the result before clear, so the entries survive even if the mapper
        // returns the same map instance.
        params.queryMap?.takeIf { it.isNotEmpty() }?.let {
            (entityConverter as? Mapper<Map<String, String>, Map<String, String>>)?.let { converter ->
                val map = converter.map(params.queryMap).toMap()
                params.queryMap.clear()
                params.queryMap.putAll(map as Map<String, String>)
            }
        }

        params.queryLike?.takeIf { it.isNotEmpty() }?.let {
            (entityConverter as? Mapper<Map<String, String>, Map<String, String>>)?.let { converter ->
                val map = converter.map(params.queryLike).toMap()
                params.queryLike.clear()
                params.queryLike.putAll(map as Map<String, String>)
            }
        }
    }
}
