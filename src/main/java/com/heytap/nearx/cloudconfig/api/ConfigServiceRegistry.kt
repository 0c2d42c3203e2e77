/*
 * Maps service classes to the ConfigParser that resolves their config code and type, and memoizes
 * each resolved pair. resolveConfig uses the registered parser, or the default parser for
 * unregistered classes, and stores the result in a concurrent map. Parsers must be registered
 * before a class is first resolved, because a cached pair is returned as is and later
 * registrations do not change it.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.ApiEnv
import com.heytap.nearx.cloudconfig.util.logError
import java.util.concurrent.ConcurrentHashMap

class ConfigServiceRegistry : ConfigParser {

    private val serviceMap: MutableMap<Class<*>, ConfigParser> = linkedMapOf()

    private val configServiceCache: MutableMap<Class<*>, Pair<String, Int>> = ConcurrentHashMap()

    fun registerParsers(
        parser: ConfigParser?,
        apiEnv: ApiEnv,
        logger: TapLogger,
        vararg clazz: Class<*>
    ) {
        // A custom parser is checked up front, and a class whose resolved code is null or empty is
        // only logged, so it is still registered below.
        if (parser != null) {
            clazz.map {
                val configCode: String? = parser.resolveConfig(it).first
                if (configCode.isNullOrEmpty()) {
                    logError("custom configParser ${it.name} configCode must not be null or empty !!!", apiEnv, logger)
                }
            }
        }

        val filterList = mutableListOf<Class<*>>()
        clazz.forEach {
            val existed = serviceMap.containsKey(it)
            // The first registration wins, and a class already in the map keeps its parser.
            if (!existed) {
                filterList.add(it)
            }
        }
        filterList.forEach {
            serviceMap[it] = parser ?: ConfigParser.DEFAULT.defaultParser()
        }
    }

    override fun resolveConfig(service: Class<*>): Pair<String, Int> {
        return if (configServiceCache.containsKey(service)) {
            configServiceCache[service]!!
        } else {
            val configParser = serviceMap[service] ?: ConfigParser.DEFAULT.defaultParser()
            val pair = configParser.resolveConfig(service)
            configServiceCache[service] = pair
            pair
        }
    }
}
