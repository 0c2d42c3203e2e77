package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.lang.reflect.Method

/**
 * Puts one argument of a service method into the query: the default value (@ParamMarker), an
 * exact match on one field (@HeaderParam), exact matches (@BodyParam) or substring matches
 * (@OptionalParam) on several.
 */
sealed class ConfigResult<T>(protected val method: Method, protected val index: Int) {

    abstract fun apply(params: EntityQueryParams, arg: T?)

    class Marker<T>(method: Method, index: Int) : ConfigResult<T>(method, index) {
        override fun apply(params: EntityQueryParams, arg: T?) {
            params.defaultValue = arg
        }
    }

    class HeaderHandler<T>(method: Method, index: Int, private val name: String) : ConfigResult<T>(method, index) {
        override fun apply(params: EntityQueryParams, arg: T?) {
            arg?.let { params.putQuery(name, it.toString()) }
        }
    }

    class BodyHandler<T>(method: Method, index: Int) : ConfigResult<T>(method, index) {
        override fun apply(params: EntityQueryParams, arg: T?) {
            (arg as? Map<*, *>)?.forEach { (key, value) -> params.putQuery(key.toString(), value.toString()) }
        }
    }

    class OptionalHandler<T>(method: Method, index: Int) : ConfigResult<T>(method, index) {
        override fun apply(params: EntityQueryParams, arg: T?) {
            (arg as? Map<*, *>)?.forEach { (key, value) -> params.putQueryLike(key.toString(), value.toString()) }
        }
    }
}
