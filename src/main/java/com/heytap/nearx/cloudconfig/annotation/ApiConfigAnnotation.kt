package com.heytap.nearx.cloudconfig.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 配置服务的唯一标识
 *
 * @name 配置唯一标识
 * @type 配置类型
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiConfigAnnotation(
    val name: String = "",
    val type: Int = 0
)
