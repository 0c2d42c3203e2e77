package com.heytap.lab.data.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * One key of a SharedPreferences file as LiveData: the stored value (or the default) while
 * observed, again after every write to that key.
 */
class SharedPreferenceLiveData<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val read: SharedPreferences.() -> T
) : LiveData<T>() {

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
        if (changed == key) {
            postValue(prefs.read())
        }
    }

    override fun onActive() {
        value = prefs.read()
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}

fun SharedPreferences.booleanLiveData(key: String, defValue: Boolean): LiveData<Boolean> =
    SharedPreferenceLiveData(this, key) { getBoolean(key, defValue) }

fun SharedPreferences.stringLiveData(key: String, defValue: String): LiveData<String> =
    SharedPreferenceLiveData(this, key) { getString(key, defValue) ?: defValue }
