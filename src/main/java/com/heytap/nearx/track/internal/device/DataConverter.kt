package com.heytap.nearx.track.internal.device

import android.content.ContentValues
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * Turns storage objects into the values and text that cross processes through the track providers,
 * and back: each field under its own name.
 */
object DataConverter {

    private const val CLASS_KEY = "class"

    private fun fieldsOf(target: Any): Map<String, Any?> =
        target.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.associate {
            it.isAccessible = true
            it.name to it.get(target)
        }

    private fun toValues(target: Any) = ContentValues().apply {
        fieldsOf(target).forEach { (name, value) ->
            when (value) {
                is Long -> put(name, value)
                is String -> put(name, value)
            }
        }
    }

    private fun <T> fromValues(values: ContentValues, type: Class<T>): T =
        TrackParseUtil.parseToInstance(JSONObject(values.keySet().associateWith { values.get(it) }).toString(), type)!!

    fun moduleConfigToValues(config: ModuleConfig) = toValues(config)

    fun tvTvToModuleConfig(values: ContentValues) = fromValues(values, ModuleConfig::class.java)

    fun moduleIdDataToValues(idData: ModuleIdData) = toValues(idData)

    fun tvTvToModuleIdData(values: ContentValues) = fromValues(values, ModuleIdData::class.java)

    fun toContentValues(accountData: TrackAccountData) = toValues(accountData)

    fun toAccountData(values: ContentValues) = fromValues(values, TrackAccountData::class.java)

    fun moduleConfigToJsonString(config: Any): String? = JSONObject(fieldsOf(config)).toString()

    fun stringToObject(text: String): Any? = TrackParseUtil.parseToInstance(text, ModuleConfig::class.java)

    /**
     * Parses a set as Set.toString writes it, e.g. "[1, 2]"; "null" gives an empty set.
     */
    fun stringToSet(text: String): HashSet<Long> =
        text.trim('[', ']').split(',').mapNotNull { it.trim().toLongOrNull() }.toHashSet()

    /**
     * The bean's fields with its class, so that [parseBean] gives back the same class.
     */
    fun toJsonString(bean: EventData): String =
        JSONObject(fieldsOf(bean)).put(CLASS_KEY, bean.javaClass.name).toString()

    fun parseBean(text: String): Any? =
        TrackParseUtil.parseToInstance(text, Class.forName(JSONObject(text).getString(CLASS_KEY)))
}
