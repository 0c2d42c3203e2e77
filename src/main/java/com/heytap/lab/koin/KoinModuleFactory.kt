package com.heytap.lab.koin

import com.heytap.lab.utils.LazyValue
import com.heytap.lab.utils.OLabLogger
import org.koin.core.module.Module
import java.util.ServiceLoader

/**
 * Loading or initializing the iterator and provides the api to get all the modules
 * which are collected from every plugin module.
 *
 */
class KoinModuleFactory {
    companion object : LazyValue<KoinModuleFactory>(::KoinModuleFactory)

    private var moduleIterator: Iterator<KoinModule>

    init {
        /**
         * ServiceLoader finds implementations listed under META-INF/services and instantiates them
         * lazily while iterating.
         */
        moduleIterator = ServiceLoader.load(KoinModule::class.java).iterator()
    }

    fun getAllModules(): List<Module> {
        val concatModules = ArrayList<Module>()
        // The iterator is kept across calls, so only the first call returns modules; later calls
        // get an empty list.
        var it = moduleIterator
        while (it.hasNext()) {
            concatModules.addAll(it.next().collectModules())
        }
        if(concatModules.size==0){
            OLabLogger.error("KoinModuleFactory", "getAllModules size = 0 ")
        }

        return concatModules
    }
}
