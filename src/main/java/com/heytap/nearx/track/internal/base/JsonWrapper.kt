package com.heytap.nearx.track.internal.base

import org.json.JSONException
import org.json.JSONObject

/**
 * A JSON object read by key: getString gives null for a missing key, the other getters throw
 * JSONException, as parse does for text that is no JSON object.
 */
class JsonWrapper private constructor(private val json: JSONObject) {

    fun getString(key: String): String? = if (json.isNull(key)) null else json.getString(key)

    @Throws(JSONException::class)
    fun getBoolean(key: String): Boolean = json.getBoolean(key)

    @Throws(JSONException::class)
    fun getInt(key: String): Int = json.getInt(key)

    @Throws(JSONException::class)
    fun getLong(key: String): Long = json.getLong(key)

    @Throws(JSONException::class)
    fun getDouble(key: String): Double = json.getDouble(key)

    @Throws(JSONException::class)
    fun getFloat(key: String): Float = json.getDouble(key).toFloat()

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parse(text: String): JsonWrapper = JsonWrapper(JSONObject(text))
    }
}
