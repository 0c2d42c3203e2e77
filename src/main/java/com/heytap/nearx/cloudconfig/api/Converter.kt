package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type

/**
 * Converts a stored row into what a service method returns.
 */
interface Converter<In, Out> {

    fun convert(value: In): Out?

    abstract class Factory {
        abstract fun <T> create(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: CloudConfigInstance
        ): Converter<CoreEntity, T>
    }
}
