/*
 * Reads Android system properties by reflection on android.os.SystemProperties, whose class is
 * looked up once when the object loads. When the class or method is missing, get returns null or
 * the given default, while getBoolean returns false whatever defValue is. Every failure is logged
 * at verbose level and swallowed.
 */
package com.oplus.nearx.cloudconfig.area

object SystemPropertyReader {
    private var TAG = "SysteProperty"

    /**
     * The SystemProperties class on this phone.
     */
    private var systemPropertiesClass: Class<*>? = null

    init {
        systemPropertiesClass = findClass("android.os.SystemProperties")
    }

    private fun findClass(clazz: String): Class<*>? {
        var clazz = clazz
        var cClass: Class<*>? = null
        try {
            cClass = Class.forName(clazz)
        } catch (e: ClassNotFoundException) {
            // The exception message becomes the log text, with "findClass" used when the message
            // is null.
            clazz = e.message ?: "findClass"
            AreaLogger.verbose(TAG, clazz, e)
        }
        return cClass
    }

    /**
     * Returns the object itself.
     */
    val instance: SystemPropertyReader
        get() = this

    /** The property's value; null where it is unset or can't be read. */
    fun get(key: String): String? = try {
        (systemPropertiesClass?.getMethod("get", String::class.java)?.invoke(null, key) as String?)?.takeIf { it.isNotEmpty() }
    } catch (e: Throwable) {
        AreaLogger.verbose(TAG, "SystemProperties_get", e)
        null
    }

    /**
     * Unset and empty properties both give defValue, because the one-argument get maps an empty
     * value to null.
     */
    fun get(key: String, defValue: String): String = get(key) ?: defValue

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        var value = defValue
        if (systemPropertiesClass == null) {
            return false
        } else {
            try {
                val aClass = systemPropertiesClass
                // Looked up on each call with the primitive boolean signature; defValue is passed
                // to the platform method, which returns it when the property is not set.
                val method = aClass!!.getMethod("getBoolean",
                        *arrayOf(String::class.java, Boolean::class.javaPrimitiveType))
                if (method != null) {
                    value = method.invoke(
                            null, *arrayOf<Any?>(
                            key, java.lang.Boolean.valueOf(
                            defValue
                    )
                    )
                    ) as Boolean
                }
            } catch (e: Throwable) {
                AreaLogger.verbose(TAG, "SystemProperties_get", e)
                // Any reflection or invocation failure gives false, not defValue.
                return false
            }
        }
        return value
    }
}
