/*
 * True on Android 12 (API level S) and later.
 */
package com.heytap.lab.utils

import android.os.Build

object SdkVersion {

    @JvmStatic
    fun isAtLeastS() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S


}
