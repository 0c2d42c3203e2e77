/*
 * Looks up classes and declared fields by name through reflection and caches them so repeated
 * lookups skip Class.forName and getDeclaredField. Public setters and getters resolve a Field
 * through getField, which loads its class through loadClass. Both lookups read their map without
 * the lock first and re-check under the shared lock before loading and storing. Fields are made
 * accessible when first cached, so private fields can be read and written.
 */
package com.heytap.baselib.identity

import android.text.TextUtils
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

object ReflectUtils {
    /**
     * Maps are plain HashMaps keyed by class name. All writes to them happen while holding lock.
     */
    private val classCache = hashMapOf<String, Class<*>>()
    private val fieldCache = hashMapOf<String, Field>()
    private val methodCache = hashMapOf<String, Method>()
    private val constructorCache = hashMapOf<String, Constructor<*>>()
    private val lock = Any()

    @Throws(IllegalArgumentException::class, ClassNotFoundException::class, Throwable::class)
    private fun loadClass(className: String): Class<*> {
        if (TextUtils.isEmpty(className)) {
            throw IllegalArgumentException("class name is empty when get class, not allowed!")
        }
        // This fast path reads the cache without locking. A miss falls into the locked section,
        // which checks the cache again before loading.
        classCache[className]?.let { return it }
        synchronized(lock) {
            // Class.forName failures propagate as ClassNotFoundException, and nothing is cached
            // for that name.
            return classCache[className] ?: Class.forName(className).also {
                classCache[className] = it
            }
        }
    }

    @Throws(IllegalArgumentException::class, ClassNotFoundException::class, NoSuchFieldException::class)
    private fun getField(className: String, fieldName: String): Field? {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
            throw IllegalArgumentException("class name or field name is empty when get field, not allowed!")
        }
        // The key is the class name directly followed by the field name, with no separator.
        val cacheKey = className + fieldName
        fieldCache[cacheKey]?.let { return it }
        synchronized(lock) {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones,
            // and throws NoSuchFieldException otherwise.
            return fieldCache[cacheKey] ?: loadClass(className).getDeclaredField(fieldName).apply {
                isAccessible = true
                fieldCache[cacheKey] = this
            }
        }
    }

    @Throws(InstantiationException::class, IllegalAccessException::class)
    fun <T> newInstance(clazz: Class<T>?): T? {
        return clazz?.newInstance()
    }

    @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
    fun setFieldValue(className: String, fieldName: String, obj: Any, value: Any) {
        // Type mismatches or a null receiver for an instance field surface as exceptions from
        // Field.set.
        getField(className, fieldName)?.set(obj, value)
    }

    @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
    fun setFieldValueOfClass(clazz: Class<*>, fieldName: String, obj: Any, value: Any) {
        setFieldValue(clazz.name, fieldName, obj, value)
    }

    @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
    fun getFieldValue(className: String, fieldName: String, obj: Any): Any? {
        return getField(className, fieldName)?.get(obj)
    }

    @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
    fun getFieldValueOfClass(clazz: Class<*>, fieldName: String, obj: Any): Any? {
        return getFieldValue(clazz.name, fieldName, obj)
    }
}
