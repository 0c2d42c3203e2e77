package com.oplus.nearx.cloudconfig

import java.util.concurrent.ConcurrentHashMap

/**
 * The services a CloudConfig is built with (HTTP client, area host, retry policy, ...), one per
 * type.
 */
class ServiceRegistry {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T? = services[clazz] as T?

    /** A null service removes the registered one. */
    fun <T> register(clazz: Class<T>, service: T?) {
        if (service == null) services.remove(clazz) else services[clazz] = service
    }
}
