/*
 * Fits service method return types to config queries. The factory reads the declared return type
 * and builds a synchronous adapter, or an asynchronous one for Observable<Foo>. adapt gives the
 * invoker this adapter as its ResultConverter, so query results come back through adaptResult.
 * There the default value is applied and single items are taken out of the list.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.api.CallAdapter
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class ObservableCallAdapter<T, R> protected constructor(
    private val returnType: Type,
    private val entityType: Type,
    private val isAsync: Boolean
) : CallAdapter<T, R>, ResultConverter {

    /**
     * Gives the element class of a query. For List entities, a sync List<Foo> gives Foo, and an
     * async Observable<List<Foo>> is unwrapped twice to Foo; a raw List type fails the
     * ParameterizedType cast. Non-list entities return entityType itself.
     */
    override val responseType: Type get() {
        var returnType: Type = entityType

        if (entityType == List::class.java) {
            var bodyType: Type = TypeUtils.getParameterUpperBound(0, this.returnType as ParameterizedType)
            if (isAsync) {
                bodyType = TypeUtils.getParameterUpperBound(0, bodyType as ParameterizedType)
            }
            returnType = TypeUtils.getRawType(bodyType)
        }

        return returnType
    }

    override fun adapt(dataSource: MethodInvoker<T>, args: Array<Any?>): R {
        // Passes itself so the invoker can call back into adaptResult with the queried items.
        return dataSource.invoke(isAsync, entityType, args, this)
    }

    /**
     * Falls back to the default value when no entities were found;
     * a non-list entity type yields only the first element, or null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T, R> adaptResult(result: List<T>?, defValue: R, extInfo: Map<String, Any>): R {
        // Example: with entityType String, an empty result and defValue "a", this gives
        // listOf("a") and returns "a". With entityType List, an empty result and a null default,
        // it returns null.
        val results: List<T>? = result.takeUnless { it.isNullOrEmpty() }
            ?: toResultList(defValue) as List<T>?
        if (entityType != List::class.java) {
            return results?.firstOrNull() as R
        }
        return results as R
    }

    @Suppress("UNCHECKED_CAST")
    private fun toResultList(value: Any?): List<T>? {
        // A List default is used as it is, any other non-null value is wrapped in a one-item list,
        // and null stays null.
        return value?.let { (if (it is List<*>) it else listOf(it)) as List<T> }
    }

    companion object {
        val factory: CallAdapter.Factory =
            object : CallAdapter.Factory() {
                override fun get(
                    returnType: Type,
                    annotations: Array<Annotation>,
                    cloudConfig: CloudConfigInstance
                ): CallAdapter<*, *> {
                    val rawType = TypeUtils.getRawType(returnType)
                    // Observable<List<Foo>> gives an async adapter whose entityType is List. A
                    // plain return type Foo gives a sync adapter whose entityType is Foo.
                    return if (rawType == Observable::class.java) {
                        // A raw Observable carries no element type to query for, so it is rejected
                        // when the adapter is built.
                        if (returnType !is ParameterizedType) {
                            val name = "Observable"
                            throw IllegalStateException(
                                "$name return type must be parameterized" +
                                    " as $name<Foo> or $name<? extends Foo>"
                            )
                        }
                        val observableType = TypeUtils.getParameterUpperBound(0, returnType)
                        ObservableCallAdapter<Any, Any>(
                            returnType,
                            TypeUtils.getRawType(observableType),
                            true
                        )
                    } else {
                        ObservableCallAdapter<Any, Any>(returnType, rawType, false)
                    }
                }
            }
    }
}
