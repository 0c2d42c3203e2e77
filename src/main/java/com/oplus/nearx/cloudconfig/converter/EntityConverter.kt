/*
 * Turns a config record (ConfigData, with string slots data1 to data19) into the requested type.
 * Plain String, number and Boolean targets read only data1. Any other type is built by reflection:
 * each field carrying a DataField annotation is filled from the slot whose number equals its
 * priority. map works the other way for queries, renaming keys that match declared field names to
 * "data" plus that field's priority. Reflection failures are logged through AreaLogger and
 * rethrown as IllegalArgumentException, and the companion factory supplies this converter only for
 * ConfigData input.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.annotation.FieldOption as DataField
import com.oplus.nearx.cloudconfig.area.AreaLogger
import com.heytap.nearx.cloudconfig.api.Mapper as QueryConverter
import com.oplus.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.bean.CoreEntity as ConfigData
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 数据实体转换器
 */
class EntityConverter<T>(
    private val type: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: CloudConfig
) : Converter<ConfigData, T?>, QueryConverter<Map<String, String>, Map<String, String>> {

    /**
     * A value that does not parse gives null rather than throwing, so "12a" for Int yields null.
     * Boolean is true only for "true" in any letter case, and false for null.
     */
    override fun convert(value: ConfigData): T? = when (type) {
        String::class.java -> value.data1 as T
        Short::class.java -> value.data1?.toShortOrNull() as T?
        Int::class.java -> value.data1?.toIntOrNull() as T?
        Long::class.java -> value.data1?.toLongOrNull() as T?
        Float::class.java -> value.data1?.toFloatOrNull() as T?
        Double::class.java -> value.data1?.toDoubleOrNull() as T?
        Boolean::class.java -> java.lang.Boolean.parseBoolean(value.data1) as T?
        else -> buildEntity(value)
    }

    /**
     * The target must be a Class with a public no-arg constructor. A generic type fails the cast,
     * which ends in IllegalArgumentException.
     */
    private fun buildEntity(value: ConfigData): T? {
        try {
            val clazz = type as Class<T>
            val instance = clazz.newInstance() ?: return null
            val fields = clazz.declaredFields
            for (field in fields) {
                val dataField = field.getAnnotation(DataField::class.java)
                dataField ?: continue
                // A priority outside 1 to 19 gives null, so the field keeps its constructor
                // default.
                val fieldValue = when (dataField.priority) {
                    1 -> convertString(value.data1, field.type)
                    2 -> convertString(value.data2, field.type)
                    3 -> convertString(value.data3, field.type)
                    4 -> convertString(value.data4, field.type)
                    5 -> convertString(value.data5, field.type)
                    6 -> convertString(value.data6, field.type)
                    7 -> convertString(value.data7, field.type)
                    8 -> convertString(value.data8, field.type)
                    9 -> convertString(value.data9, field.type)
                    10 -> convertString(value.data10, field.type)
                    11 -> convertString(value.data11, field.type)
                    12 -> convertString(value.data12, field.type)
                    13 -> convertString(value.data13, field.type)
                    14 -> convertString(value.data14, field.type)
                    15 -> convertString(value.data15, field.type)
                    16 -> convertString(value.data16, field.type)
                    17 -> convertString(value.data17, field.type)
                    18 -> convertString(value.data18, field.type)
                    19 -> convertString(value.data19, field.type)
                    else -> null
                } ?: continue
                // Entity fields are often private, and setting one without this throws
                // IllegalAccessException.
                field.isAccessible = true
                // For example, an Int field with priority 3 and data3 "42" receives 42. A null or
                // unparsable slot was skipped above.
                field[instance] = fieldValue
            }
            return instance
        } catch (e: Exception) {
            val message = e.message ?: "convertToObjError"
            AreaLogger.verbose("EntityConverterImpl", message, e)
            // Wrapping gives callers one exception type for every reflection failure.
            throw  IllegalArgumentException(e)
        }
    }

    /**
     * Matching is on the exact class. Int::class.java is primitive int, so a field whose JVM type
     * is java.lang.Integer falls to else and is skipped.
     */
    private fun convertString(value: String?, type: Type) = when (type) {
        String::class.java -> value
        Short::class.java -> value?.toShortOrNull()
        Int::class.java -> value?.toIntOrNull()
        Long::class.java -> value?.toLongOrNull()
        Float::class.java -> value?.toFloatOrNull()
        Double::class.java -> value?.toDoubleOrNull()
        Boolean::class.java -> java.lang.Boolean.parseBoolean(value)
        else -> null
    }

    /**
     * @Description 将数据实体转换为Map其中key 为dataIndex value 为 entity 对应字段的value
     * @params value 待转换Map
     */
    override fun map(value: Map<String, String>): Map<String, String> {
        try {
            val clazz = type as Class<T>
            // Object is assignable from every reference class but not from primitives, so
            // primitive targets and String return the query unchanged.
            if (!Any::class.java.isAssignableFrom(clazz) || clazz == String::class.java) {
                return value
            }
            // Keys with no matching field name, or matching a field without DataField, are
            // dropped. For example, {"name":"a"} with name at priority 2 becomes {"data2":"a"}.
            val map = ConcurrentHashMap<String, String>()
            clazz.declaredFields.filter {
                // 字段名是否在value的key中
                value.containsKey(it.name)
            }.forEach {
                val dataField = it.getAnnotation(DataField::class.java) ?: return@forEach
                // If two fields share a priority, the one later in declaredFields order wins.
                map["data${dataField.priority}"] = value[it.name].toString()
            }
            return map
        } catch (e: Exception) {
            val message = e.message ?: "convertQueryError"
            AreaLogger.verbose("EntityConverterImpl", message, e)
            throw  IllegalArgumentException(e)
        }
    }

    companion object {

        /**
         * @Description 输入类型为ConfigData时创建实体转换器
         */
        val converterFactory = object : Converter.Factory() {

            // Any input other than ConfigData is passed to the base factory's lookup.
            override fun <In, Out> findConverter(
                retrofit: CloudConfig,
                inType: Type,
                outType: Type
            ): Converter<In, Out>? {
                if (inType == ConfigData::class.java) {
                    return EntityConverter<Out>(
                        outType,
                        arrayOf<Annotation>(),
                        retrofit
                    ) as Converter<In, Out>
                }
                return super.findConverter(retrofit, inType, outType)
            }
        }

        /**
         * Overrides nothing, so it behaves exactly like Converter.DefaultFactory.
         */
        val defaultFactory = object : Converter.DefaultFactory() {
        }
    }
}
