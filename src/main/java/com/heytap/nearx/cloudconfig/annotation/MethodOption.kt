/*
 * Runtime annotation for functions and property accessors, carrying a description that is empty by
 * default and an enabled flag that defaults to false.
 */
package com.heytap.nearx.cloudconfig.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@MustBeDocumented
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class MethodOption(val description: String = "", val enabled: Boolean = false)
