/*
 * String and long read/write contract shared by the preference-backed store and the no-op store.
 */
package com.heytap.nearx.track.internal.storage

/**
 * @Description: 直接使用sp，定义写入接口
 */
interface SharePreIO {

    fun putString(key: String, value: String?)

    fun putLong(key: String, value: Long)

    fun getLong(key: String, defValue: Long): Long

    fun getString(key: String, defValue: String?): String?

}
