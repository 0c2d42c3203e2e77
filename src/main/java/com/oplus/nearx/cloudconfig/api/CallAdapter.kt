package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.checkupdate.ServiceMethod
import java.lang.reflect.Type

/**
 * Answers a call of a service method: queries the config with the method's arguments and shapes
 * the result as the method returns it (R).
 */
interface CallAdapter<T, R> {

    fun call(key: String?, methodParams: ServiceMethod, args: Array<out Any?>): R

    abstract class Factory {
        /**
         * A null result means this factory offers no adapter for the return type.
         */
        abstract fun create(returnType: Type, annotations: Array<Annotation>, config: CloudConfig): CallAdapter<*, *>?
    }
}
