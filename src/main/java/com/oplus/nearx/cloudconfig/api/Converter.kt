package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfig
import java.lang.reflect.Type

/**
 * Converts a queried value (a config row) into what a service method returns.
 */
interface Converter<In, Out> {

    fun convert(value: In): Out?

    abstract class Factory {
        /**
         * A null result means this factory converts nothing from inType to outType.
         */
        open fun <In, Out> findConverter(retrofit: CloudConfig, inType: Type, outType: Type): Converter<In, Out>? = null
    }

    abstract class DefaultFactory : Factory()
}
