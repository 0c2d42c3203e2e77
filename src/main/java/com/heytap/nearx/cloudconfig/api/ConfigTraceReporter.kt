/*
 * Reporter contract that records trace events by method, code and message, and queries stored
 * entities; the companion's default factory picks a store from the trace's config type.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.calladapter.ConfigFileStore
import com.heytap.nearx.cloudconfig.calladapter.ConfigManifestStore
import com.heytap.nearx.cloudconfig.calladapter.CoreEntityStore

interface ConfigTraceReporter<T> {

    fun trace(method: String, code: Int, msg: String)

    fun queryEntities(queryParams: EntityQueryParams): List<T>

    interface TraceFactory<T : Any> {
        fun create(context: Context, configTrace: ConfigTrace): ConfigTraceReporter<T>
    }

    companion object {

        val traceFactory: TraceFactory<Any> = object : TraceFactory<Any> {

            override fun create(
                context: Context,
                configTrace: ConfigTrace
            ): ConfigTraceReporter<Any> {
                // Type 1 and any unlisted type map to CoreEntityStore, 2 to ConfigFileStore and 3
                // to ConfigManifestStore, so type 7 gets CoreEntityStore; the chosen store is then
                // cast unchecked to ConfigTraceReporter<Any>.
                @Suppress("UNCHECKED_CAST")
                return when (configTrace.configType) {
                    1 -> CoreEntityStore(context, configTrace)
                    2 -> ConfigFileStore(configTrace)
                    3 -> ConfigManifestStore(configTrace)
                    else -> CoreEntityStore(context, configTrace)
                } as ConfigTraceReporter<Any>
            }
        }

    }

}
