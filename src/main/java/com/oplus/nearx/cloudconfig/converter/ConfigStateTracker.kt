package com.oplus.nearx.cloudconfig.converter

import com.oplus.log.Logger
import com.oplus.nearx.cloudconfig.api.CloudFileUtils
import com.oplus.nearx.cloudconfig.api.StateListener
import com.oplus.nearx.cloudconfig.checkupdate.CloudConfig
import com.oplus.nearx.cloudconfig.checkupdate.ConfigTrace
import com.oplus.nearx.cloudconfig.update.DirConfig
import com.oplus.nearx.cloudconfig.update.LocalConfigSource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ConfigStateTracker(
    private val callback: LocalConfigSource,
    private val dirConfig: DirConfig,
    private val logger: Logger
) : StateListener {

    private val preloadIds = CopyOnWriteArrayList<String>()
    private val configMap = ConcurrentHashMap<String, ConfigTrace>()


    private val listeners = CopyOnWriteArrayList<StateListener>()


    /**
     * Check-then-putIfAbsent lets concurrent callers share one trace; a losing caller's new trace
     * is dropped, though its creation is still logged.
     */
    fun getOrCreateTrace(configId: String): ConfigTrace {
        var trace = configMap[configId]
        if (trace == null) {
            trace = ConfigTrace(dirConfig, configId).also {
                logInfo("new Trace[$configId] is created.")
            }
            trace = configMap.putIfAbsent(configId, trace) ?: trace
        }
        return trace
    }


    /**
     * Preload ids come first in their own order, then other tracked ids, each once.
     */
    val allConfigIds: List<String>
        get() {
            return if (configMap.isNotEmpty()) {
                preloadIds + configMap.keys.filterNot { preloadIds.contains(it) }
            } else {
                preloadIds
            }
        }


    override fun onConfigBuild(configIdList: List<String>) {
        logInfo("onConfigBuild and preload.. $configIdList")

        // Ids already preloaded are skipped, so repeated builds don't add them again; listeners
        // are still told even for an empty list.
        if (configIdList.isNotEmpty()) {
            val newIds = configIdList.filterNot { preloadIds.contains(it) }
            newIds.forEach {
                // A trace created before its id was preloaded gets flagged here; later traces read
                // the flag from preloadIds.
                configMap[it]?.isPreload = true
            }
            preloadIds.addAll(newIds)
        }

        // Dispatch goes over a snapshot, so listeners added or removed meanwhile don't affect this
        // round.
        listeners.toList().forEach {
            it.onConfigBuild(configIdList)
        }
    }

    override fun onHardCodeLoaded(configList: List<CloudConfig>) {
        logInfo("on hardcoded Configs copied and preload.. $configList")
        configList.forEach {
            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId, it.version, it.updateVersion,
                    true, preloadIds.contains(it.configId)
                )

                logInfo("new Trace[${it.configId}] is create when onHardCodeLoaded....")
            } else {
                // An existing trace keeps its state, step and path; only versions and flags are
                // overwritten.
                configMap[it.configId]?.apply {
                    version = it.version
                    updateVersion = it.updateVersion
                    isHardCoded = true
                    isPreload = preloadIds.contains(it.configId)
                }
            }
        }

        listeners.toList().forEach {
            it.onHardCodeLoaded(configList)
        }
    }

    override fun onCacheConfigLoaded(configList: List<CloudConfig>) {
        logInfo("onConfig cached .. $configList")
        configList.forEach {
            // The cached updateVersion is persisted for every listed config, before its trace is
            // touched.
            dirConfig.saveVersion(it.configId, it.updateVersion)

            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId, it.version, it.updateVersion,
                    isPreload = preloadIds.contains(it.configId)
                )
                logInfo("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configMap[it.configId]?.apply {
                    version = it.version
                    updateVersion = it.updateVersion
                    isPreload = preloadIds.contains(it.configId)
                }
            }

            configMap[it.configId]?.apply {
                // The new path is built from the trace's current path plus the cached ids and
                // versions.
                path = CloudFileUtils.PathBuilder.build(
                    path,
                    it.configId, it.updateVersion, it.version
                )
                // State 1 marks a config served from cache, for new and existing traces alike.
                state = 1
            }
        }

        listeners.toList().forEach {
            it.onCacheConfigLoaded(configList)
        }
    }

    override fun onConfigVersionChecking(configId: String) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(
                dirConfig,
                configId,
                isPreload = preloadIds.contains(configId)
            )

            logInfo("new Trace[${configId}] is create when onConfigVersionChecking....")
        }
        configMap[configId]?.apply {
            state = 10
        }

        listeners.toList().forEach {
            it.onConfigVersionChecking(configId)
        }
    }

    override fun onConfigLoading(version: Int, configId: String, currentStep: Int) {

        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId)
            logInfo("new Trace[${configId}] is create when onConfigLoading....")
        }
        configMap[configId]?.apply {
            step = currentStep
            state = 40
        }
        listeners.toList().forEach {
            it.onConfigLoading(version, configId, currentStep)
        }
    }


    override fun onConfigUpdated(
        version: Int,
        configId: String,
        updateVersion: Int,
        filePath: String
    ) {

        logInfo("onConfigUpdated .. [$configId, $version, $updateVersion] -> $filePath")

        // An empty filePath means nothing landed on disk, so the stored version is left as it was.
        if (filePath.isNotEmpty()) {
            dirConfig.saveVersion(configId, updateVersion)
        }

        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId)
            logInfo("new Trace[${configId}] is create when onConfigUpdated....")
        }
        configMap[configId]?.apply {
            this.version = version
            this.path = filePath
            this.updateVersion = updateVersion
            // A non-positive updateVersion is recorded as state -8 instead of 101.
            this.state =
                if (updateVersion > 0) 101
                else -8
        }

        listeners.toList().forEach {
            it.onConfigUpdated(version, configId, updateVersion, filePath)
        }

        // The callback hears the result only after every listener has been notified.
        callback.notifyResult(CloudConfig(configId, version, updateVersion))
    }

    override fun onConfigLoadFailed(
        version: Int,
        configId: String,
        currentStep: Int,
        throwable: Throwable?
    ) {
        logError("onConfig loading failed.. [$configId, $version] -> $currentStep(message:$throwable)")

        // No trace is created on failure; an unknown configId only reaches listeners and the
        // callback.
        configMap[configId]?.apply {
            step = currentStep
            state = 200
        }

        listeners.toList().forEach {
            it.onConfigLoadFailed(version, configId, currentStep, throwable)
        }

        // The callback always gets a Throwable, built from the step when none was given.
        callback.onFailure(
            throwable
                ?: IllegalStateException("download failed, current step is $currentStep")
        )
    }


    private fun logInfo(msg: String) {
        logger.info("ConfigState", msg)
    }

    private fun logError(msg: String) {
        logger.error("ConfigState", msg)
    }
}
