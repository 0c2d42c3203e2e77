/*
 * Builds property delegates backed by one int, boolean or string SharedPreferences entry. A null
 * key falls back to the delegated property's name. Each read queries the preferences directly, and
 * each write goes through apply().
 */
package com.heytap.lab.utils.extensions

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun SharedPreferences.intPreference(key: String?, defValue: Int) = object : ReadWriteProperty<Any, Int> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        return getInt(key ?: property.name, defValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after this already sees the new value.
        edit().putInt(key ?: property.name, value).apply()
    }

}

fun SharedPreferences.booleanPreference(key: String?, defValue: Boolean) = object : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        return getBoolean(key ?: property.name, defValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        edit().putBoolean(key ?: property.name, value).apply()
    }

}

fun SharedPreferences.stringPreference(key: String?, defValue: String) = object : ReadWriteProperty<Any, String> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        // A missing key returns the non-null defValue, which keeps the !! from failing in that
        // case.
        return getString(key ?: property.name, defValue)!!
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        edit().putString(key ?: property.name, value).apply()
    }

}
