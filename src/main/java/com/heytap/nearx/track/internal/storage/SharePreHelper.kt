/*
 * Hands out a key-value store for tracking data. While the user is unlocked it is backed by the
 * private SharedPreferences file track_sp; otherwise it is a no-op store that drops writes and
 * returns the caller's defaults. The backed store is built once, on first unlocked access, and
 * reused; its puts share one editor and are applied asynchronously.
 */
package com.heytap.nearx.track.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.util.isUserUnlocked

private const val TRACK_TABLE_NAME = "track_sp"

object SharePreHelper {

    /**
     * Built on first unlocked use, reading GlobalConfig.application at that moment.
     */
    private val trackSpIO by lazy {
        SharePreImpl(GlobalConfig.application, TRACK_TABLE_NAME)
    }


    /**
     * 获取SharePreIO实例
     * 解锁返回[SharePreImpl]，非解锁返回[EmptySharePreIO]
     */
    fun getSharePreIO(): SharePreIO {
        // Checked on every call, so a caller may get the no-op store before unlock and the real
        // one afterwards.
        return if (isUserUnlocked())
            trackSpIO
        else
            EmptySharePreIO.instance
    }

    private class SharePreImpl(context: Context, tableName: String) : SharePreIO {

        //实例化sp
        private val sharedPreference: SharedPreferences = context.getSharedPreferences(tableName, Context.MODE_PRIVATE)

        //实例化editor对象
        private val editor: SharedPreferences.Editor = sharedPreference.edit()

        //存入字符串
        override fun putString(key: String, value: String?) {
            // apply() writes to disk in the background; a null value removes the key.
            editor.putString(key, value).apply()
        }

        override fun putLong(key: String, value: Long) {
            editor.putLong(key, value).apply()
        }

        //获取字符串
        override fun getString(key: String, defValue: String?) = sharedPreference.getString(key, defValue)

        override fun getLong(key: String, defValue: Long): Long = sharedPreference.getLong(key, defValue)
    }

    // 未解锁时使用：不写入，读取时直接返回默认值
    private class EmptySharePreIO : SharePreIO {
        companion object {
            val instance by lazy { EmptySharePreIO() }
        }

        override fun putString(key: String, value: String?) {
        }

        override fun putLong(key: String, value: Long) {
        }

        override fun getLong(key: String, defValue: Long) = defValue

        override fun getString(key: String, defValue: String?) = defValue

    }

}
