/*
 * ServiceMethod turns a reflected service-interface method into a key and one handler per
 * parameter. The create factory runs RequestBuilder.build, which first resolves the key and then
 * the parameters. The key comes from a MethodOption annotation or, failing that, from the
 * declaring service's name. While resolving the key, build also aligns the key's data-source trace
 * with the service's config type. Each parameter must then carry exactly one annotation that
 * yields a ConfigResult handler. Malformed declarations are reported through TypeUtils errors.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.annotation.BodyParam
import com.heytap.nearx.cloudconfig.annotation.HeaderParam
import com.heytap.nearx.cloudconfig.annotation.MethodOption
import com.heytap.nearx.cloudconfig.annotation.OptionalParam
import com.heytap.nearx.cloudconfig.annotation.ParamMarker
import com.heytap.nearx.cloudconfig.calladapter.ConfigResult
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ServiceMethod private constructor(
    slug: String,
    method: Method,
    parameterHandlers: Array<ConfigResult<Any>?>
) {

    val key: String = slug

    private val method: Method = method

    /**
     * Index i holds the handler for the method's i-th parameter, in declaration order.
     */
    val parameterHandlers: Array<ConfigResult<Any>?> = parameterHandlers

    companion object Factory {

        fun create(ccfit: CloudConfigInstance, method: Method): ServiceMethod {
            return ServiceMethod.RequestBuilder(ccfit, method).build()
        }

    }

    class RequestBuilder(
        private val cloudConfig: CloudConfigInstance,
        private val method: Method
    ) {

        private val annotations: Array<Annotation> = method.annotations
        private val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        private val parameterTypes = method.genericParameterTypes

        /**
         * Assigned only inside parseParameters, so build must call parseParameters before it reads
         * this field.
         */
        private lateinit var parameterHandlers: Array<ConfigResult<Any>?>

        fun build(): ServiceMethod {

            val (slug, enabled) = parseKeyAnnotation()

            parseParameters(enabled)

            return ServiceMethod(slug, method, parameterHandlers)
        }

        private fun parseKeyAnnotation(): Pair<String, Boolean> {
            var slug = ""
            var enabled = false

            for (annotation in annotations) {

                if (annotation is MethodOption) {
                    // A second MethodOption is reported once an earlier one has set a non-blank
                    // description.
                    if (slug.isNotBlank()) {
                        TypeUtils.methodError(
                            method,
                            "unsupport duplicate Key annotation"
                        )
                    }

                    val key = annotation
                    slug = key.description
                    enabled = key.enabled
                }
            }

            // Without a usable MethodOption, the key falls back to the first component returned by
            // getServiceName for the declaring interface.
            if (slug.isBlank()) {
                val annotation = method.declaringClass
                slug = cloudConfig.getServiceName(annotation).first
            }
            // If both sources give a blank key, require throws an IllegalArgumentException.
            require(slug.isNotBlank()) { "Key method annotation is required." }

            // The trace's config type is taken from the service declaration when not yet set
            val trace = cloudConfig.getDataSourceTrace(slug)
            val configType = cloudConfig.getServiceName(method.declaringClass).second
            // A trace type of 0 means unset. With trace 0 and service type 3, the trace becomes 3.
            // With trace 0 and service type 0, it becomes 1 and a debug message is logged. A
            // non-zero trace that differs from the service type is only logged and left unchanged.
            when (trace.configType) {
                0 -> {
                    if (configType > 0) {
                        trace.configType = configType
                    } else {
                        trace.configType = 1
                        cloudConfig.logger.debug("MethodParams",
                                "ConfigType类型未设置!....请检查Type类型参数设置! ")
                    }
                }
                else -> {
                    if (trace.configType != configType) {
                        cloudConfig.logger.debug("MethodParams", "ConfigTrace configType：${trace.configType} ---- Config configType：$configType")
                    }
                }
            }

            return Pair(slug, enabled)
        }

        /**
         * This method builds the handler array and allows at most one Marker handler, which is the
         * default parameter. When enabled is true, exactly one Marker must be present.
         */
        private fun parseParameters(enabled: Boolean) {
            val parameterCount = parameterAnnotations.size
            val handlers = arrayOfNulls<ConfigResult<Any>>(parameterCount)
            parameterHandlers = handlers
            var defaultHandler: ConfigResult<Any>? = null
            for (p in 0 until parameterCount) {
                handlers[p] =
                    parseParameterAnnotations(p, parameterTypes[p], parameterAnnotations[p])

                // Only a ParamMarker annotation produces a Marker, so this is the
                // duplicate-default check.
                if (handlers[p] is ConfigResult.Marker) {
                    defaultHandler?.let {
                        TypeUtils.methodError(
                            method,
                            "unspport duplicate default annotation"
                        )
                    }
                    defaultHandler = handlers[p]
                }
            }
            if (enabled) {
                // The elvis operator calls methodError only when no Marker was found.
                defaultHandler ?: TypeUtils.methodError(
                    method, "you must annotate at least one param with @Default if you want a default value"
                )
            }
        }

        /**
         * Annotations for which parseParameterAnnotation returns null are skipped. Exactly one
         * annotation must produce a handler: none, including a parameter with no annotations at
         * all, or more than one both throw a parameter error.
         */
        private fun parseParameterAnnotations(
            p: Int,
            type: Type,
            annotations: Array<Annotation>
        ): ConfigResult<Any> {
            var result: ConfigResult<Any>? = null
            if (annotations.isNotEmpty()) {
                for (annotation in annotations) {
                    val annotationAction =
                        parseParameterAnnotation(p, type, annotations, annotation)

                    annotationAction ?: continue

                    if (result != null) {
                        throw TypeUtils.parameterError(
                            method, p, "Multiple annotations found, only one allowed."
                        )
                    }
                    result = annotationAction
                }
            }

            if (result == null) {
                throw TypeUtils.parameterError(method, p, "No annotation found.")
            }
            return result
        }

        /**
         * The four built-in annotations are checked first. Any other annotation goes to
         * cloudConfig.getAdapter, which may return null so that the caller ignores it.
         */
        private fun parseParameterAnnotation(
            p: Int,
            type: Type,
            annotations: Array<Annotation>,
            annotation: Annotation
        ): ConfigResult<Any>? {
            if (annotation is ParamMarker) {
                validateParameterType(p, type)
                return ConfigResult.Marker(method, p)
            } else if (annotation is HeaderParam) {
                validateParameterType(p, type)
                return ConfigResult.HeaderHandler(method, p, annotation.value)
            } else if (annotation is BodyParam) {
                parseQueryMap(p, type)
                return ConfigResult.BodyHandler(method, p)
            } else if (annotation is OptionalParam) {
                parseQueryMap(p, type)
                return ConfigResult.OptionalHandler(method, p)
            }

            return cloudConfig.getAdapter(method, p, type, annotations, annotation)
        }

        /**
         * This method accepts only a Map type whose key resolves to String. Map<String, Int>
         * passes. Map<Int, String>, a raw Map and a List each throw.
         */
        private fun parseQueryMap(p: Int, type: Type) {
            validateParameterType(p, type)
            val rawType = TypeUtils.getRawType(type)
            if (Map::class.java.isAssignableFrom(rawType)) {
                // getSupertype resolves the Map view of subtypes, so a declared HashMap<String,
                // String> is checked through its Map<String, String> supertype.
                val mapType = TypeUtils.getSupertype(type, rawType, Map::class.java)

                // A raw Map has no type arguments and ends up here.
                if (mapType !is ParameterizedType) {
                    throw TypeUtils.parameterError(
                        method, p,
                        "Map must include generic types (e.g., Map<String, String>)"
                    )
                }

                val keyType = TypeUtils.getParameterUpperBound(0, mapType)
                if (String::class.java != keyType) {
                    throw TypeUtils.parameterError(
                        method, p,
                        "@QueryMap or @QueryLike keys must be of type String: $keyType"
                    )
                }
            } else {
                throw TypeUtils.parameterError(
                    method, p,
                    "@QueryMap or @QueryLike parameter type must be Map."
                )
            }
        }

        /**
         * This check rejects types such as List<T> or Map<String, ?>, whose concrete type cannot
         * be known. The offending type is put into the message through %s.
         */
        private fun validateParameterType(p: Int, type: Type) {
            if (TypeUtils.hasTypeVariableOrWildcard(type)) {
                throw TypeUtils.parameterError(
                    method, p,
                    "Parameter type must not include a type variable or wildcard: %s", type
                )
            }
        }
    }
}
