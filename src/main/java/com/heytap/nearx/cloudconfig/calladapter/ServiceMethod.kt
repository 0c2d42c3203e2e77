/*
 * Builds, for one reflected interface method, a call adapter chosen by its generic return type and
 * annotations. It then builds a converter from core entities to that adapter's response type and
 * pairs both with a ConfigObservable. The order matters because the converter lookup needs
 * adapter.responseType. Each later invocation hands the call arguments and the observable to the
 * adapter.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.ServiceMethodBase
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.CallAdapter as EntityAdapter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.ServiceMethod as MethodParams
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class ServiceMethod<ResultT, ReturnT> private constructor(
    private val adapter: EntityAdapter<ResultT, ReturnT>,
    private val invoker: ConfigObservable<ResultT>
) : ServiceMethodBase<ReturnT>() {

    companion object {

        fun <ResultT, ReturnT> create(ccfit: CloudConfigInstance, method: Method, params: MethodParams): ServiceMethod<ResultT, ReturnT> {
            val adapter = createAdapter<ResultT, ReturnT>(ccfit, method)
            val converter = createConverter<ResultT>(ccfit, method, adapter.responseType)
            return ServiceMethod(adapter, ConfigObservable(ccfit, params, converter))
        }

        @Suppress("UNCHECKED_CAST")
        private fun <ResultT, ReturnT> createAdapter(
            cloudConfig: CloudConfigInstance,
            method: Method
        ): EntityAdapter<ResultT, ReturnT> {
            // A RuntimeException from the lookup is rethrown, wrapped with the method and its
            // return type. Because generics are erased, the cast checks only the raw adapter type,
            // so mismatched type arguments surface later.
            try {
                return cloudConfig.getCallAdapter(
                    method.genericReturnType,
                    method.annotations
                ) as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                throw TypeUtils.wrapError(
                    method,
                    e,
                    "Unable to just call adapter for %s",
                    method.genericReturnType
                )
            }

        }

        private fun <EntityT> createConverter(
            cloudConfig: CloudConfigInstance,
            method: Method,
            type: Type
        ): Converter<CoreEntity, EntityT> {
            val annotations = method.annotations
            // Uses the same method annotations as the adapter lookup, and failures are wrapped the
            // same way.
            try {
                return cloudConfig.adaptType(type, annotations)
            } catch (e: RuntimeException) {
                throw TypeUtils.wrapError(method, e, "Unable to just converter for %s", type)
            }

        }
    }

    /**
     * The result and whether it can be null depend entirely on the adapter.
     */
    override fun invoke(args: Array<Any?>): ReturnT? {
        return adapter.adapt(invoker, args)
    }
}
