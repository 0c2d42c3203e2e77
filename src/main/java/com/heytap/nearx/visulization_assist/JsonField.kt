package com.heytap.nearx.visulization_assist

/**
 * Puts a field into the uploaded JSON under this key (the field name when empty).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonField(val value: String = "")
