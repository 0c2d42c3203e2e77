/*
 * Records the latest file for each config id reported by file-based providers and re-emits changed
 * files to the Observable registered for that id. bindProvider installs a file listener on
 * ConfigFileStore and ConfigManifestStore providers. fileMap holds the last file seen per id, so a
 * repeated notification is dropped before it reaches any observer.
 */
package com.oplus.nearx.cloudconfig.converter

import com.heytap.log.TapLogger as Logger
import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.ConfigListener
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter as Provider
import com.heytap.nearx.cloudconfig.calladapter.ConfigFileStore as SingleProvider
import com.heytap.nearx.cloudconfig.calladapter.ConfigManifestStore as ListProvider
import com.oplus.nearx.cloudconfig.reactive.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileService(
    private val cloudconfig: CloudConfig,
    private val logger: Logger
) : ConfigListener {
    /**
     * The map is concurrent because provider callbacks may arrive on threads other than the one
     * calling bindProvider.
     */
    private val fileMap = ConcurrentHashMap<String, File>()
    private val observers = ConcurrentHashMap<String, Observable<File>>()

    fun bindProvider(provider: Provider<*>) {
        when (provider) {
            is SingleProvider -> provider.setFileListener { configId, file ->
                if (file == fileMap[configId]) {
                    return@setFileListener
                }
                fileMap[configId] = file
                // filterKeys copies the matching entries, at most one because keys are unique,
                // before emitting the file to them.
                observers.filterKeys {
                    return@filterKeys it == configId
                }.forEach {
                    it.value.emit(file)
                }

                log("on File configChanged: $configId -> $file ..")

            }
        }
        // This is a separate when, so a provider that is both kinds gets both listeners.
        when (provider) {
            is ListProvider -> provider.setFileListener { configId, file ->
                if (file == fileMap[configId]) {
                    return@setFileListener
                }
                fileMap[configId] = file

                observers.filterKeys {
                    return@filterKeys it == configId
                }.forEach {
                    it.value.emit(file)
                }
                log("on File configChanged: $configId -> $file ..")
            }
        }
    }

    private fun log(any: Any?, tag: String = "FileService") {
        logger.debug(tag, any.toString())
    }
}
