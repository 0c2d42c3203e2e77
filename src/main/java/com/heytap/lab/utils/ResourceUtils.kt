/*
 * Maps a mipmap name to its resource id via reflection on R.mipmap, returning defaultIcon for a
 * null or unknown name.
 */
package com.heytap.lab.utils

import com.heytap.lab.R

class ResourceUtils {
    companion object {
        fun getResourceId(name: String?, defaultIcon: Int) : Int {
            if (name == null) {
                return defaultIcon
            }
            try {
                val resClazz = R.mipmap::class.java
                val field = resClazz.getField(name)
                // The field is static, so the argument passed to getInt is ignored.
                return field.getInt(field.name)
            }catch (e: Exception) {
                OLabLogger.logException("ResourceUtils", e)
            }
            return defaultIcon
        }
    }
}
