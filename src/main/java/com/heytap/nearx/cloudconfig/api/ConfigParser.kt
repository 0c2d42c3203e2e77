package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.annotation.ApiConfigAnnotation

/**
 * Tells which config (code, type) a service interface reads.
 */
interface ConfigParser {

    fun resolveConfig(service: Class<*>): Pair<String, Int>

    companion object DEFAULT {
        /** Reads @ApiConfigAnnotation(name, type) on the service; without it the code is blank. */
        private val annotationParser = object : ConfigParser {
            override fun resolveConfig(service: Class<*>): Pair<String, Int> {
                val annotation = service.getAnnotation(ApiConfigAnnotation::class.java)
                return (annotation?.name ?: "") to (annotation?.type ?: 0)
            }
        }

        fun defaultParser(): ConfigParser = annotationParser
    }
}
