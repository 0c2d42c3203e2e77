package com.heytap.baselib.database.annotation

/**
 * Maps a field to a column of its class's table; the value is the column name (the field name
 * when empty).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbField(val value: String = "")
