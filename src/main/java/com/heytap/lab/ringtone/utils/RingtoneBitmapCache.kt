package com.heytap.lab.ringtone.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R

/**
 * The ringtone pictures, decoded once from their drawables by name.
 */
object RingtoneBitmapCache {
    private val bitmaps = HashMap<String, Bitmap?>()

    /** An unknown name gives the default ringtone picture. */
    @Synchronized
    fun getBitmap(name: String): Bitmap? = bitmaps.getOrPut(name) {
        BitmapFactory.decodeResource(
            BaseApp.INSTANCE.resources,
            RingtoneCommonUtils.getDrawableId(name, R.drawable.ic_ringtone_default)
        )
    }
}
