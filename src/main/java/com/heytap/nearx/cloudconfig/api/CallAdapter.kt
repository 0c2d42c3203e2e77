package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.calladapter.MethodInvoker
import java.lang.reflect.Type

/**
 * T is the invoker's type, R the value adapt hands back to the caller.
 */
interface CallAdapter<T, R> {

    val responseType: Type

    /**
     * Invoked to transform the [MethodInvoker] into the return type desired by the user.
     */
    fun adapt(invoker: MethodInvoker<T>, args: Array<Any?>): R

    abstract class Factory {
        /**
         * A null result means this factory offers no adapter for returnType.
         */
        abstract fun get(
            returnType: Type,
            annotations: Array<Annotation>,
            cloudConfig: CloudConfigInstance
        ): CallAdapter<*, *>?
    }
}
