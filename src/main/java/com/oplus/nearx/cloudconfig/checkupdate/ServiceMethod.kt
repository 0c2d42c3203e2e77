/*
 * Turns a reflected interface method into a ServiceMethod that holds a config key and one
 * parameter adapter per argument. create runs the Builder. Its build first resolves the key, from
 * a Key annotation or from the declaring service's name, and reconciles that with the config type
 * stored in the config's trace. It then inspects each parameter's annotations to choose an
 * adapter. Annotations other than the four built-in kinds are handed to the CloudConfig's
 * parseParamsHandler.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.adapter.ParamAdapter
import com.heytap.nearx.cloudconfig.annotation.ParamMarker as Default
import com.heytap.nearx.cloudconfig.annotation.HeaderParam as Field
import com.heytap.nearx.cloudconfig.annotation.MethodOption as Key
import com.heytap.nearx.cloudconfig.annotation.OptionalParam as QueryLike
import com.heytap.nearx.cloudconfig.annotation.BodyParam as QueryMap
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * parameterAdapters is indexed by argument position.
 */
class ServiceMethod private constructor(
    val key: String,
    private val method: Method,
    val parameterAdapters: Array<ParamAdapter<Any>?>
) {

    class Builder(
        private val config: CloudConfig,
        private val method: Method
    ) {
        private var parameterAdapters: Array<ParamAdapter<Any>?> = emptyArray()

        private val methodAnnotations = method.annotations
        /**
         * If the generic parameter types cannot be read, this falls back to an empty array, and
         * parseParameters then leaves every adapter slot null.
         */
        private val parameterTypes = try {
            method.genericParameterTypes
        } catch (e: Exception) {
            emptyArray<Type>()
        }
        private val parameterAnnotations = method.parameterAnnotations

        fun build(): ServiceMethod {
            // parseKey must run first because it yields the flag that parseParameters checks for a
            // Default parameter.
            val (key, isDefault) = parseKey()
            parseParameters(isDefault)
            return ServiceMethod(key, method, parameterAdapters)
        }

        private fun parseKey(): Pair<String, Boolean> {
            var key = ""
            var keyConfigType = -1
            var isDefault = false
            for (annotation in methodAnnotations) {
                // A Key annotation sets the key from its description and the default flag from
                // enabled. It also sets keyConfigType to 0, so the service-level type below is not
                // consulted.
                if (annotation is Key) {
                    if (key.isNotBlank()) {
                        TypeUtils.methodError(method, "unsupport duplicate Key annotation")
                    }
                    key = annotation.description
                    isDefault = annotation.enabled
                    keyConfigType = 0
                }
            }
            // Without a Key annotation the key and type come from the declaring service
            if (key.isBlank()) {
                key = config.getServiceName(method.declaringClass).first
            }
            if (key.isBlank()) {
                throw IllegalArgumentException("Key method annotation is required.")
            }
            val configTrace = config.getConfigTrace(key)
            // -1 means no Key annotation was found, so the type comes from the second value that
            // getServiceName returns.
            if (keyConfigType == -1) {
                keyConfigType = config.getServiceName(method.declaringClass).second.toInt()
            }
            // Example: with no Key annotation and a service type of 2, keyConfigType is 2. A trace
            // type of 0 is then set to 2, while a trace type of 3 is kept and only logged as a
            // mismatch.
            if (configTrace.configType == 0) {
                if (keyConfigType > 0) {
                    configTrace.configType = keyConfigType
                } else {
                    // An unset trace type with no positive key type falls back to 1 and logs an
                    // error.
                    configTrace.configType = 1
                    config.logger.error("MethodParams", "ConfigType类型未设置!....请检查Type类型参数设置! ")
                }
            } else if (configTrace.configType != keyConfigType) {
                config.logger.error("MethodParams", "@Config注解设置Type与Trace中的type类型不一致." + "ConfigTrace configType：" + configTrace.configType + "  Config configType：" + keyConfigType)
            }
            return Pair(key, isDefault)
        }

        private fun parseParameters(isDefault: Boolean) {
            val parameterCount = parameterAnnotations.size
            // There is one slot per declared parameter, sized from the annotation array. A
            // parameter with no annotations therefore still gets a slot and is rejected in
            // parseParameter.
            parameterAdapters = arrayOfNulls(parameterCount)
            var defaultAdapter: ParamAdapter<Any>? = null
            for (p in 0 until parameterCount) {
                if (parameterTypes.isNotEmpty()) {
                    parameterAdapters[p] = parseParameter(p, parameterTypes[p], parameterAnnotations[p])
                    // At most one parameter may carry the Default annotation. Its adapter is
                    // remembered so the isDefault requirement can be checked after the loop.
                    if (parameterAdapters[p] is ParamAdapter.DefaultAdapter) {
                        if (defaultAdapter != null) {
                            TypeUtils.methodError(method, "unspport duplicate default annotation")
                        }
                        defaultAdapter = parameterAdapters[p]
                    }
                }
            }
            // A Key annotation with enabled set requires some parameter marked Default.
            if (isDefault && defaultAdapter == null) {
                TypeUtils.methodError(method, "you must annotate at least one param with @Default if you want a default value")
            }
        }

        private fun parseParameter(p: Int, parameterType: Type, annotations: Array<Annotation>): ParamAdapter<Any> {
            var result: ParamAdapter<Any>? = null
            for (annotation in annotations) {
                // Annotations that map to null are skipped, so unrelated annotations are ignored.
                // Two annotations on one parameter that both produce adapters are rejected.
                val annotationAction = parseParameterAnnotation(p, parameterType, annotations, annotation)
                if (annotationAction != null) {
                    if (result != null) {
                        throw TypeUtils.parameterError(method, p, "Multiple annotations found, only one allowed.")
                    }
                    result = annotationAction
                }
            }
            if (result == null) {
                throw TypeUtils.parameterError(method, p, "No annotation found.")
            }
            return result
        }

        private fun parseParameterAnnotation(p: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParamAdapter<Any>? = when (annotation) {
            is Default -> {
                validateParameterType(p, type)
                ParamAdapter.DefaultAdapter(method, p)
            }
            is Field -> {
                validateParameterType(p, type)
                ParamAdapter.FieldAdapter(method, p, annotation.value)
            }
            is QueryMap -> {
                validateQueryMap(p, type)
                ParamAdapter.QueryMapAdapter(method, p)
            }
            is QueryLike -> {
                validateQueryMap(p, type)
                ParamAdapter.QueryLikeAdapter(method, p)
            }
            else -> config.parseParamsHandler(method, p, type, annotations, annotation)
        }

        private fun validateQueryMap(p: Int, type: Type) {
            validateParameterType(p, type)
            val rawParameterType = TypeUtils.getRawType(type)
            // The raw type must be a Map, its Map supertype must be parameterized, and the key
            // type's upper bound must equal String exactly, so, for example, CharSequence keys are
            // rejected.
            if (!Map::class.java.isAssignableFrom(rawParameterType)) {
                throw TypeUtils.parameterError(method, p, "@QueryMap or @QueryLike parameter type must be Map.")
            }
            val mapType = TypeUtils.getSupertype(type, rawParameterType, Map::class.java)
            if (mapType !is ParameterizedType) {
                throw TypeUtils.parameterError(method, p, "Map must include generic types (e.g., Map<String, String>)")
            }
            val keyType = TypeUtils.getParameterUpperBound(0, mapType)
            if (String::class.java != keyType) {
                throw TypeUtils.parameterError(method, p, "@QueryMap or @QueryLike keys must be of type String: $keyType")
            }
        }

        private fun validateParameterType(p: Int, type: Type) {
            // Every built-in annotation kind runs this check, so parameter types such as List<T>
            // or Map<String, ?> are rejected.
            if (TypeUtils.hasTypeVariableOrWildcard(type)) {
                throw TypeUtils.parameterError(method, p, "Parameter type must not include a type variable or wildcard: %s", type)
            }
        }
    }

    companion object {
        fun create(ccfit: CloudConfig, method: Method): ServiceMethod = Builder(ccfit, method).build()
    }
}
