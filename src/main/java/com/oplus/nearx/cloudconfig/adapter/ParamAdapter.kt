/*
 * Callers choose one subclass per method argument and call bind with that argument's value, which
 * each subclass writes into the EntityQueryParams it is given.
 */
package com.oplus.nearx.cloudconfig.adapter

import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams
import java.lang.reflect.Method

/**
 * Puts one argument of a service method into the query: the default value, an exact match on one
 * field, exact matches or substring matches on several.
 */
sealed class ParamAdapter<T>(protected val method: Method, protected val index: Int) {

    abstract fun bind(params: EntityQueryParams, arg: T?)

    class DefaultAdapter<T>(method: Method, index: Int) : ParamAdapter<T>(method, index) {
        // The argument, even a null one, becomes the default value.
        override fun bind(params: EntityQueryParams, arg: T?) {
            params.defaultValue = arg
        }
    }

    class FieldAdapter<T>(method: Method, index: Int, private val name: String) : ParamAdapter<T>(method, index) {
        override fun bind(params: EntityQueryParams, arg: T?) {
            // A null argument adds nothing; otherwise its text must match exactly, e.g. 5 becomes
            // name = "5".
            arg?.let { params.putQueryMap(name, it.toString()) }
        }
    }

    class QueryMapAdapter<T>(method: Method, index: Int) : ParamAdapter<T>(method, index) {
        /**
         * A non-Map argument is ignored; each entry goes in as text, with a null value becoming
         * "null".
         */
        override fun bind(params: EntityQueryParams, arg: T?) {
            (arg as? Map<*, *>)?.forEach { (key, value) -> params.putQueryMap(key.toString(), value.toString()) }
        }
    }

    class QueryLikeAdapter<T>(method: Method, index: Int) : ParamAdapter<T>(method, index) {
        /**
         * Like QueryMapAdapter, but each entry becomes a substring match.
         */
        override fun bind(params: EntityQueryParams, arg: T?) {
            (arg as? Map<*, *>)?.forEach { (key, value) -> params.putQueryLike(key.toString(), value.toString()) }
        }
    }
}
