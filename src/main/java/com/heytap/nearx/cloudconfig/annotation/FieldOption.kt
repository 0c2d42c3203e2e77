/*
 * Runtime field annotation carrying an integer priority, which is zero when not given.
 */
package com.heytap.nearx.cloudconfig.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldOption(val priority: Int = 0)
