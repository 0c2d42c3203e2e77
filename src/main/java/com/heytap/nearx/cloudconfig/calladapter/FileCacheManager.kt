/*
 * Records the latest file reported for each config id by file stores and manifest stores, and
 * dispatches a changed file to the observables registered under that id. A provider is hooked only
 * if it is one of those two store types, and a provider that is both gets the same handling
 * through each. Both listeners write into one shared map, so a file from either kind of store
 * counts as that config's latest.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.api.ConfigMarker
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.observable.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the latest file of each config and notifies the observers of a config when its file changes.
 */
class FileCacheManager(private val cloudconfig: CloudConfigInstance, private val logger: TapLogger) : ConfigMarker {

    private val configFiles = ConcurrentHashMap<String, File>()
    private val listeners = ConcurrentHashMap<String, Observable<File>>()

    fun subscribe(provider: ConfigTraceReporter<*>) {
        if (provider is ConfigFileStore) {
            provider.setFileListener { configId, file ->
                if (configFiles[configId] != file) {
                    configFiles[configId] = file
                    listeners.filterKeys { it == configId }.forEach {
                        it.value.dispatch(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }

        if (provider is ConfigManifestStore) {
            provider.setFileListener { configId, file ->
                if (configFiles[configId] != file) {
                    configFiles[configId] = file
                    listeners.filterKeys { it == configId }.forEach {
                        it.value.dispatch(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }

    private fun log(msg: Any?, vTag: String = "FileService") {
        logger.debug(vTag, msg.toString())
    }

}
