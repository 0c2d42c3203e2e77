/*
 * Marks a method value parameter and is retained at runtime so reflection can read it.
 */
package com.heytap.nearx.cloudconfig.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BodyParam
