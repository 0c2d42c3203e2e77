/*
 * Checks that a service type is an interface and builds IllegalArgumentExceptions that name the
 * failing method and, for parameter errors, the parameter. It also resolves reflective Types: to a
 * raw class, to a type argument's upper bound, to whether they still hold variables or wildcards,
 * and to the generic form of a supertype.
 */
package com.heytap.nearx.cloudconfig.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection helpers for parsing service interfaces and their methods.
 */
object TypeUtils {

    fun <T> validateInterface(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces." }
    }

    /**
     * Formats message with args through String.format and throws at once. The Nothing return type
     * lets callers use it where an expression is expected.
     */
    fun methodError(method: Method, message: String, vararg args: Any?): Nothing =
        throw wrapError(method, null, message, *args)

    /**
     * Returns the exception instead of throwing it. The index is shown 1-based, so index 0 reads
     * as "parameter #1".
     */
    fun parameterError(method: Method, index: Int, message: String, vararg args: Any?): Throwable =
        wrapError(method, null, "$message (parameter #${index + 1})", *args)

    fun wrapError(method: Method, cause: Throwable?, message: String, vararg args: Any?): Throwable =
        IllegalArgumentException(
            String.format(message, *args) + "\n    for method " + method.declaringClass.simpleName + "." + method.name,
            cause
        )

    /**
     * A generic array maps to the array class of its component's raw type; for example,
     * List<String>[] gives List[]. A type variable maps to Object, and a wildcard maps to its
     * first upper bound.
     */
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type of ${type.javaClass.name}")
    }

    /**
     * The index must lie within the type arguments, or require throws. For Map<String, ? extends
     * Number>, index 1 gives Number.
     */
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /**
     * Null and plain classes count as fully known, and parameterized and array types are checked
     * recursively. Anything else, such as a type variable or wildcard, counts as unresolved.
     */
    fun hasTypeVariableOrWildcard(type: Type?): Boolean = when (type) {
        is Class<*>, null -> false
        is ParameterizedType -> type.actualTypeArguments.any { hasTypeVariableOrWildcard(it) }
        is GenericArrayType -> hasTypeVariableOrWildcard(type.genericComponentType)
        else -> true
    }

    /** The generic form of [supertype] as [context] (whose raw type is [rawType]) implements it. */
    fun getSupertype(context: Type, rawType: Class<*>, supertype: Class<*>): Type {
        // Searches the interfaces first, then the superclass chain, recursing with each generic
        // form so type arguments are kept. When the superclass is null, as for an interface or
        // Object, the raw supertype itself is returned.
        if (supertype == rawType) return context
        rawType.genericInterfaces.forEachIndexed { i, generic ->
            val raw = rawType.interfaces[i]
            if (supertype.isAssignableFrom(raw)) return getSupertype(generic, raw, supertype)
        }
        val superclass = rawType.superclass ?: return supertype
        return getSupertype(rawType.genericSuperclass, superclass, supertype)
    }
}
