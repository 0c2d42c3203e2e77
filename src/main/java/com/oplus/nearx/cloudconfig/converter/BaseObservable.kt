/*
 * Queries the entities stored for one config code and turns them into the caller's return value.
 * The provider is fetched from CloudConfig once, in the constructor. Each query picks a branch by
 * provider kind and passes the raw list to a ResultAdapter, which shapes the result. For
 * CoreEntity stores, each entity first goes through a converter built for that query. The first
 * query that carries a query map or like map has those maps rewritten in place by a Mapper
 * converter; later queries skip this step. Any exception is logged, and the adapter then receives
 * an empty list.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter as Provider
import com.heytap.nearx.cloudconfig.api.Mapper as QueryConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity as ConfigData
import com.heytap.nearx.cloudconfig.calladapter.ConfigFileStore as SingleProvider
import com.heytap.nearx.cloudconfig.calladapter.ConfigManifestStore as ListProvider
import com.heytap.nearx.cloudconfig.calladapter.CoreEntityStore as ConfigDataProvider
import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams as QueryParams
import java.util.concurrent.atomic.AtomicBoolean

open class BaseObservable<T> protected constructor(
    private val cloudConfig: CloudConfig,
    val configCode: String
) {
    protected val TAG = "Observable[$configCode]"
    /**
     * Becomes true after the first query whose params were rewritten. It is shared by all queries
     * on this instance, so params on later queries are passed through unmapped. The flag is read
     * and then set as two separate steps.
     */
    private val subscribed: AtomicBoolean = AtomicBoolean(false)

    private val provider: Provider<Any>

    init {
        // The instance is cast without a check, so a module that is not a Provider throws
        // ClassCastException here, during construction.
        provider = cloudConfig.getModuleInstance(configCode, 0) as Provider<Any>
    }

    open fun <R> query(queryParams: QueryParams, adapter: ResultAdapter): R? {
        return queryEntities(queryParams, adapter)
    }


    protected fun <R> queryEntities(
        queryParams: QueryParams,
        adapter: ResultAdapter
    ): R? {
        return try {
            // ConfigFileStore and ConfigManifestStore results are used as they come. Any other
            // provider gives an empty list, so the adapter falls back to its default.
            val result: List<*>? = when (provider) {
                is ConfigDataProvider -> {
                    val converter = createConverter<ConfigData>(
                        queryParams,
                        ConfigData::class.java
                    )
                    // Null entities are dropped first. If there is no converter, or it returns
                    // null, the raw CoreEntity is kept.
                    provider.query(queryParams).filterNotNull().map {
                        converter?.convert(it) ?: it
                    }
                }
                is ListProvider -> {
                    provider.query(queryParams)
                }
                is SingleProvider -> {
                    provider.query(queryParams)
                }
                else -> {
                    emptyList<Any>()
                }
            }

            cloudConfig.logger.debug(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${provider.javaClass.simpleName}, \nQueryResult：$result"
            )

            // The cast is unchecked. The adapter decides whether R is the whole list or a single
            // element.
            adapter.adapt<T, R>(queryParams, result as List<T>)
        } catch (e: Exception) {
            cloudConfig.logger.error(
                "Query[$configCode]",
                "query entities failed , reason is $e"
            )
            // return default value when error occur
            adapter.adapt<T, R>(queryParams, emptyList())
        }
    }

    /**
     * The map is rewritten in place, so the same QueryParams object carries the mapped keys. toMap
     * copies the mapper's output before clear, so a mapper that returns the very map it was given
     * does not end up empty. A null or empty map is left alone.
     */
    private fun transformParams(converter: Any?, params: MutableMap<String, String>?) {
        if (params.isNullOrEmpty()) {
            return
        }
        if (converter is QueryConverter<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val transform = (converter as QueryConverter<Map<String, String>, Map<String, String>>).map(params).toMap()
            params.clear()
            params.putAll(transform)
        }
    }

    private fun <T> createConverter(queryParams: QueryParams, c: Class<T>): Converter<T, Any>? {
        // The converter is chosen from the element class together with the last entity type in the
        // params.
        val converter = cloudConfig.createConverter<T, Any>(c, queryParams.getLastEntityType())
        // With no query or like map there is nothing to rewrite, so the subscribed flag stays
        // untouched.
        if (queryParams.queryMap.isNullOrEmpty() && queryParams.queryLike.isNullOrEmpty()) {
            return converter
        }
        // query params are transformed by the converter only once
        if (!subscribed.get()) {
            transformParams(converter, queryParams.queryMap)
            transformParams(converter, queryParams.queryLike)
            subscribed.set(true)
        }
        return converter
    }

    companion object {

        /**
         * A reactive instance re-queries whenever the config state changes. A plain one queries
         * only when called.
         */
        fun <T> create(cloudConfig: CloudConfig, configCode: String, isReactive: Boolean):
                BaseObservable<T> {
            return if (isReactive)
                ConfigObservable(cloudConfig, configCode)
            else BaseObservable(
                cloudConfig,
                configCode
            )
        }
    }
}
