/*
 * Turns a CoreEntity record into an object of one target type, and rewrites maps keyed by field
 * name into maps keyed by slot number. For String and the basic number and Boolean types, only the
 * first data slot is parsed. Any other class is built through reflection, and each field marked
 * with FieldOption is filled from the data slot whose number equals its priority. toIndexedMap
 * applies the same field-to-priority link to map keys. Reflection failures in both paths are
 * printed and rethrown as IllegalArgumentException.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.annotation.FieldOption
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.Mapper
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Each instance serves one target type, and both convert and map branch on that type.
 */
class CoreEntityConverter<T>(
    private val type: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: CloudConfigInstance
) : Converter<CoreEntity, T>, Mapper<Map<String, String>, Map<String, String>> {

    companion object {

        /**
         * Factory that creates a converter from CoreEntity to the requested type.
         */
        private val factory = object : Converter.Factory() {
            // Every call builds a new converter for the requested type and passes the arguments
            // through unchanged.
            override fun <T> create(
                type: Type,
                annotations: Array<Annotation>,
                retrofit: CloudConfigInstance
            ): Converter<CoreEntity, T> {
                return CoreEntityConverter(type, annotations, retrofit)
            }
        }

        val instance: Converter.Factory
            /**
             * The JvmName annotation keeps the Java-side getter named getInstance.
             */
            @JvmName("getInstance")
            get() = factory
    }

    override fun convert(value: CoreEntity): T? {
        return convertEntity(value)
    }

    override fun map(payload: Map<String, String>): Map<String, String> {
        return toIndexedMap(payload)
    }


    /**
     * Comparisons use Kotlin's ::class.java, which for Int, Long and the like is the primitive
     * class, so a boxed type does not match and falls through to bindEntity. Malformed numbers
     * give null, so "12a" for Int gives null. A null data1 throws NullPointerException through !!
     * on the number branches, and this is not caught here. Boolean is true only for "true" in any
     * letter case, so null or "yes" gives false.
     */
    fun convertEntity(value: CoreEntity): T? {
        if (type == String::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1 as T
        } else if (type == Short::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1!!.toShortOrNull() as T
        } else if (type == Int::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1!!.toIntOrNull() as T
        } else if (type == Long::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1!!.toLongOrNull() as T
        } else if (type == Float::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1!!.toFloatOrNull() as T
        } else if (type == Double::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value.data1!!.toDoubleOrNull() as T
        } else if (type == Boolean::class.java) {
            @Suppress("UNCHECKED_CAST")
            return java.lang.Boolean.parseBoolean(value.data1) as T
        } else {
            return bindEntity(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindEntity(entity: CoreEntity): T? {
        try {
            // A parameterized type fails this cast, and the catch below wraps that failure;
            // newInstance also needs an accessible no-argument constructor.
            val castClass = type as Class<*>
            val responseBean: T = castClass.newInstance() as T
            // Only fields declared on this class are scanned, not inherited ones, and fields
            // without FieldOption are skipped.
            val fields = castClass.declaredFields
            for (field in fields) {
                val fieldOption = field.getAnnotation(FieldOption::class.java) ?: continue
                // The priority picks slot dataN, from 1 to 19; for example, priority 3 on an int
                // field with data3 = "42" sets 42. Any other priority leaves the field at its
                // constructed value.
                when (fieldOption.priority) {
                    1 -> {

                        (parseValue(entity.data1, field.type))?.let {
                            field.isAccessible = true
                            field.set(responseBean, it)
                        }

                    }
                    2 -> parseValue(entity.data2, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    3 -> parseValue(entity.data3, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    4 -> parseValue(entity.data4, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    5 -> parseValue(entity.data5, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    6 -> parseValue(entity.data6, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    7 -> parseValue(entity.data7, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    8 -> parseValue(entity.data8, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    9 -> parseValue(entity.data9, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    10 -> parseValue(entity.data10, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    11 -> parseValue(entity.data11, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    12 -> parseValue(entity.data12, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    13 -> parseValue(entity.data13, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    14 -> parseValue(entity.data14, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    15 -> parseValue(entity.data15, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    16 -> parseValue(entity.data16, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    17 -> parseValue(entity.data17, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    18 -> parseValue(entity.data18, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    19 -> parseValue(entity.data19, field.type)?.let {
                        field.isAccessible = true
                        field.set(responseBean, it)
                    }
                    else -> null
                }
            }
            return responseBean
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }

    /**
     * A field whose type is not one of these, such as a list, gets null and stays unset. A null
     * slot on a number field throws through !!, which bindEntity turns into
     * IllegalArgumentException. A Boolean field with a null slot gets false.
     */
    private fun parseValue(s: String?, type: Type): Any? {
        when (type) {
            String::class.java -> return s
            Short::class.java -> return s!!.toShortOrNull()
            Int::class.java -> return s!!.toIntOrNull()
            Long::class.java -> return s!!.toLongOrNull()
            Float::class.java -> return s!!.toFloatOrNull()
            Double::class.java -> return s!!.toDoubleOrNull()
            Boolean::class.java -> return java.lang.Boolean.parseBoolean(s)
        }
        return null
    }

    /**
     * For example, if field name has priority 2, the input {"name":"a","extra":"b"} gives
     * {"2":"a"}. Keys with no declared field of that name, and fields without FieldOption, are
     * dropped. If two fields share a priority, the later one in declaredFields order wins.
     */
    fun toIndexedMap(value: Map<String, String>): Map<String, String> {
        try {
            val castClass = type as Class<*>
            // Object is assignable from every non-primitive class, so this is false only for
            // String and primitive classes such as int, and those return the input as is.
            if (Any::class.java.isAssignableFrom(castClass) && castClass != String::class.java) {
                val map = LinkedHashMap<String, String>()
                val fields = castClass.declaredFields
                fields
                    .filterTo(ArrayList()) { value.containsKey(it.name) }
                    .forEach {
                        val fieldOption = it.getAnnotation(FieldOption::class.java)
                        if (fieldOption != null) {
                            map[fieldOption.priority.toString()] = value[it.name].toString()
                        }
                    }
                return map
            } else {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }

    }

}
