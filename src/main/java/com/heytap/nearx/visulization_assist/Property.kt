package com.heytap.nearx.visulization_assist

/**
 * Puts a field of a [BaseProperties] into its key-value properties under this key (the field name
 * when empty).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Property(val value: String = "")
