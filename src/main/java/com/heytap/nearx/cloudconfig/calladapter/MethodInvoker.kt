/*
 * Invokes with a response type, arguments and a converter, returning a caller-chosen type.
 */
package com.heytap.nearx.cloudconfig.calladapter

import java.lang.reflect.Type

interface MethodInvoker<T> {

    fun <R> invoke(
        isLocal: Boolean,
        responseType: Type,
        args: Array<Any?>,
        converter: ResultConverter
    ): R

}
