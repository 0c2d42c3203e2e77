package com.heytap.lab.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {

    // Designate how to map a JSON string to a List<String>.
    @TypeConverter
    fun toStringList(value: String?): List<String>? {
        // The TypeToken keeps the List<String> element type, which erasure would otherwise drop.
        val type = object : TypeToken<List<String>>() {}.type
        val gson = Gson()
        return gson.fromJson(value?.trim(), type)
    }

    // Designate how to map a List<String> to a JSON string.
    @TypeConverter
    fun toJson2(value: List<String>?): String {
        // Gson writes a null list as the text "null".
        val gson = Gson()
        return gson.toJson(value)
    }
}
