/*
 * Pluggable handler source for annotated method parameters: supports reports whether the factory
 * accepts a given annotation, and createHandler receives that annotation together with the method,
 * the parameter index and type, and all the parameter's annotations, and returns a ConfigResult.
 */
package com.heytap.nearx.cloudconfig.annotation

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.calladapter.ConfigResult
import java.lang.reflect.Method
import java.lang.reflect.Type

interface ParamHandlerFactory {

    fun supports(annotation: Annotation): Boolean

    fun <T> createHandler(
        cloudConfig: CloudConfigInstance,
        method: Method,
        parameterIndex: Int,
        parameterType: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ConfigResult<T>
}
