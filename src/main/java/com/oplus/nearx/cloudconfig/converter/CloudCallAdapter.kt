/*
 * Turns a service method call into a config query. The factory reads the declared return type to
 * choose the entity type and to decide whether the result is wrapped in Observable. call() binds
 * the method arguments into query params and hands them to BaseObservable together with this
 * adapter. As a ResultAdapter, this adapter forwards adapt() to ResultAdapter.defaultAdapter.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.CallAdapter
import com.heytap.nearx.cloudconfig.util.TypeUtils
import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams as QueryParams
import com.oplus.nearx.cloudconfig.checkupdate.ServiceMethod
import com.oplus.nearx.cloudconfig.reactive.Observable
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class CloudCallAdapter<T, R>
protected constructor(
    private val cloudConfig: CloudConfig,
    private val returnType: Type,
    private val entityType: Type,
    private val isObservable: Boolean
) : CallAdapter<T, R>, ResultAdapter {


    @Throws(IOException::class)
    override fun call(key: String?, methodParams: ServiceMethod, args: Array<out Any?>): R {
        // An explicit key takes priority over the key carried by the service method.
        val confCodeId = key ?: methodParams.key
        // The order is the declared return type, then the entity type, then the element type
        // resolved by getRawEntityType.
        val types = listOf(returnType, entityType, getRawEntityType())
        val paramMap = QueryParams(confCodeId, entityType = types)
        // only parameters that have an adapter consume an argument
        var argIndex = 0
        // A null adapter consumes no argument, so args must hold at least one entry per non-null
        // adapter, in the same order, or indexing throws.
        methodParams.parameterAdapters?.forEach { paramAdapter ->
            if (paramAdapter != null) {
                val arg = args[argIndex++]
                paramAdapter.bind(paramMap, arg)
            }
        }
        paramMap.putExtInfo("config_code", paramMap.configCode)
        // The query result is cast to R without a check.
        return BaseObservable.create<T>(cloudConfig, confCodeId, isObservable)
            .query<R>(paramMap, this) as R
    }

    /**
     *
     * T : List<Foo>
     * rawEntityType: Foo
     *
     * T : Foo
     * entityType: Foo
     */
    open fun getRawEntityType(): Type {
        // For List<Foo>, entityType is List and the first bound is Foo, giving Foo. For
        // Observable<List<Foo>>, the first bound is List<Foo>, and its own first bound gives Foo.
        // A List return type without a type argument fails the ParameterizedType cast.
        return if (entityType == List::class.java) {
            val parameterUpperBound = TypeUtils.getParameterUpperBound(
                0, returnType as ParameterizedType
            )
            TypeUtils.getRawType(
                if (isObservable) TypeUtils.getParameterUpperBound(
                    0,
                    parameterUpperBound as ParameterizedType
                )
                else parameterUpperBound
            )
        } else entityType
    }

    override fun <ResultT, ReturnT> adapt(
        requestParams: QueryParams,
        resultList: List<ResultT>?
    ): ReturnT {
        return ResultAdapter.defaultAdapter.adapt(requestParams, resultList)
    }


    companion object Factory {

        private val defaultFactory: CallAdapter.Factory =
            object : CallAdapter.Factory() {

                override fun create(
                    _returnType: Type,
                    annotations: Array<Annotation>,
                    config: CloudConfig
                ): CallAdapter<*, *> {

                    val observableType = TypeUtils.getRawType(_returnType)

                    // A non-Observable return type is its own entity type, so String stays String
                    // with isObservable false.
                    if (observableType != Observable::class.java) {
                        return CloudCallAdapter<Any, Any>(config, _returnType, observableType, false)
                    }
                    if (_returnType !is ParameterizedType) {
                        throw IllegalStateException(
                            "Observable"
                                    + " return type must be parameterized"
                                    + " as " + "Observable" + "<Foo> or "
                                    + "Observable" + "<? extends Foo>"
                        )
                    }
                    // The raw type of the first type argument is used, so Observable<Foo> gives
                    // Foo and Observable<List<Foo>> gives List.
                    val rawType = TypeUtils.getRawType(
                        TypeUtils.getParameterUpperBound(
                            0,
                            _returnType
                        )
                    )
                    return CloudCallAdapter<Any, Any>(config, _returnType, rawType, true)
                }

            }

        /**
         * Every caller gets the same single factory instance.
         */
        fun getFactory(): CallAdapter.Factory {
            return defaultFactory
        }
    }

}
