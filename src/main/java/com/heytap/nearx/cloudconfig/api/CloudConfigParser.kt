package com.heytap.nearx.cloudconfig.api

/**
 * A [ConfigParser] that resolves a service to the key (config code, type) its config is stored
 * under.
 */
interface CloudConfigParser : ConfigParser {

    fun getStorageKey(service: Class<*>): Pair<String, Int>

    override fun resolveConfig(service: Class<*>): Pair<String, Int> = getStorageKey(service)
}

/**
 * A [CloudConfigParser] that names a service's config (code, type).
 */
interface ServiceNameProvider : CloudConfigParser {

    fun getServiceNameAndId(service: Class<*>): Pair<String, Int>

    override fun getStorageKey(service: Class<*>): Pair<String, Int> = getServiceNameAndId(service)
}
