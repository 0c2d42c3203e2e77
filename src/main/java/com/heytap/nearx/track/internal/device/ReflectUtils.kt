/*
 * Loads classes and looks up declared fields by reflection, caching each result under a string key
 * so that repeated calls skip Class.forName and getDeclaredField. setFieldValue goes through
 * findField, which loads its class through loadClass, so both caches fill on first use. Each
 * lookup reads its cache first, then checks again inside the shared lock before resolving and
 * storing, so concurrent first lookups for one key store a single entry. Fields are made
 * accessible once, when cached, which lets private fields be written. Empty names raise
 * IllegalArgumentException, and a missing class or field propagates as the checked reflection
 * exception.
 */
package com.heytap.nearx.track.internal.device

import android.text.TextUtils
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.HashMap

object ReflectUtils {

  /**
   * Single monitor guarding the stores into classCache and fieldCache.
   */
  private val lock = Any()

  private val classCache = HashMap<String, Class<*>>()
  private val fieldCache = HashMap<String, Field>()
  private val methodCache = HashMap<String, Method>()
  private val constructorCache = HashMap<String, Constructor<*>>()

  @Throws(IllegalArgumentException::class, ClassNotFoundException::class)
  private fun loadClass(className: String): Class<*>? {
    if (TextUtils.isEmpty(className)) {
      throw IllegalArgumentException("class name is empty when get class, not allowed!")
    }
    val cacheClass = classCache[className]
    if (cacheClass != null) {
      return cacheClass
    }
    synchronized(lock) {
      val cacheClass2 = classCache[className]
      if (cacheClass2 != null) {
        return cacheClass2
      } else {
        val clazz = Class.forName(className)
        classCache[className] = clazz
        return clazz
      }

    }
  }

  @Throws(IllegalArgumentException::class, ClassNotFoundException::class, NoSuchFieldException::class)
  private fun findField(className: String, fieldName: String): Field? {
    if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
      throw IllegalArgumentException("class name or field name is empty when get field, not allowed!")
    }
    val key = className + fieldName
    val cacheField = fieldCache[key]
    if (cacheField != null) {
      return cacheField
    }
    synchronized(lock) {
      val cacheField2 = fieldCache[key]
      if (cacheField2 != null) {
        return cacheField2
      } else {
        // loadClass takes the same lock again, which works because Kotlin synchronized blocks are
        // reentrant.
        val clazz = loadClass(className)
        val field = clazz?.getDeclaredField(fieldName)
        if (field != null) {
          field.isAccessible = true
          fieldCache[key] = field
        }
        return field
      }
    }
  }

  @Throws(InstantiationException::class, IllegalAccessException::class)
  fun <T> newInstance(clazz: Class<T>?): T? {
    return if (clazz != null) clazz.newInstance() else null
  }


  @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
  fun setFieldValue(className: String, fieldName: String, obj: Any, value: Any) {
    val field = findField(className, fieldName)
    field?.set(obj, value)
  }

  @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
  fun setFieldValue(clazz: Class<*>, fieldName: String, obj: Any, value: Any) {
    setFieldValue(clazz.name, fieldName, obj, value)
  }
}
