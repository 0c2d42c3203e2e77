/*
 * Keeps one ConfigTrace per config id that records each config's lifecycle, and passes every
 * lifecycle event on to the listeners. Preload ids are held in their own list and copied onto
 * traces as isPreload. Each report method creates any missing trace, updates its type, version,
 * path or step, and usually moves it to a numeric state through updateState. Versions are saved
 * through dirConfig, and update and error events also end in the Callback2's onSuccess or
 * onFailure.
 */
package com.oplus.nearx.cloudconfig.converter

import com.heytap.log.TapLogger as Logger
import com.heytap.nearx.cloudconfig.api.Callback2
import com.heytap.nearx.cloudconfig.api.LogSink as StateListener
import com.heytap.nearx.cloudconfig.bean.ConfigData as CloudConfig
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.sync.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ConfigStateTracker(
    private val callback: Callback2<CloudConfig>,
    private val dirConfig: DirConfig,
    private val logger: Logger
) : StateListener {

    /**
     * reportNames appends only ids that are not already in the list, so the list keeps the order
     * in which ids first arrived.
     */
    private val preloadIds = CopyOnWriteArrayList<String>()
    private val configMap = ConcurrentHashMap<String, ConfigTrace>()


    private val listeners = CopyOnWriteArrayList<StateListener>()


    /**
     * If two threads race here, putIfAbsent returns the trace that won, so every caller gets the
     * same instance, although the "created" log may still print for a trace that is discarded.
     */
    fun getOrCreateTrace(configId: String): ConfigTrace {
        var trace = configMap[configId]
        if (trace == null) {
            trace = ConfigTrace(dirConfig, configId, isPreload = preloadIds.contains(configId)).also {
                logInfo("new Trace[$configId] is created.")
            }
            trace = configMap.putIfAbsent(configId, trace) ?: trace
        }
        return trace
    }


    /**
     * Preload ids come first, then any other tracked id. Example: preloadIds [a,b] and keys {b,c}
     * give [a,b,c]. When the map is empty, the live preloadIds list itself is returned rather than
     * a copy.
     */
    val allConfigIds: List<String>
        get() {
            return if (configMap.isNotEmpty()) {
                preloadIds + configMap.keys.filterNot { preloadIds.contains(it) }
            } else {
                preloadIds
            }
        }


    override fun reportNames(configIdList: List<String>) {
        logInfo("onConfigBuild and preload.. $configIdList")

        if (configIdList.isNotEmpty()) {
            // Existing traces are marked preload before the ids are added to the list.
            val newIds = configIdList.filterNot { preloadIds.contains(it) }
            newIds.forEach {
                configMap[it]?.isPreload = true
            }
            preloadIds.addAll(newIds)
        }

        // Listeners are iterated over a snapshot copy.
        listeners.toList().forEach {
            it.reportNames(configIdList)
        }
    }

    override fun reportTraces(configList: List<CloudConfig>) {
        logInfo("on hardcoded Configs copied and preload.. $configList")
        configList.forEach {
            // This path records type, version and flags only. Unlike reportStats, it does not save
            // a version or change the trace state.
            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId, it.configType, it.configVersion,
                    true, preloadIds.contains(it.configId)
                )

                logInfo("new Trace[${it.configId}] is create when onHardCodeLoaded....")
            } else {
                configMap[it.configId]?.apply {
                    configType = it.configType
                    configVersion = it.configVersion
                    isHardcode = true
                    isPreload = preloadIds.contains(it.configId)
                }
            }
        }

        listeners.toList().forEach {
            it.reportTraces(configList)
        }
    }

    override fun reportStats(configList: List<CloudConfig>) {
        logInfo("onConfig cached .. $configList")
        configList.forEach {
            // The version is saved for every cached config before its trace is touched.
            dirConfig.saveVersion(it.configId, it.configVersion)

            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(
                    dirConfig,
                    it.configId, it.configType, it.configVersion,
                    isPreload = preloadIds.contains(it.configId)
                )
                logInfo("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configMap[it.configId]?.apply {
                    configType = it.configType
                    configVersion = it.configVersion
                    isPreload = preloadIds.contains(it.configId)
                }
            }

            // This runs for both new and existing traces, so every cached config ends with a path
            // and state 1.
            configMap[it.configId]?.apply {
                // The path is where the cached config of this id, version and type lives.
                configPath = dirConfig.filePath(it.configId, it.configVersion, it.configType)
                updateState(1)
            }
        }

        listeners.toList().forEach {
            it.reportStats(configList)
        }
    }

    /**
     * A trace is created if needed, then moved to state 10.
     */
    override fun recordFile(configId: String) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(
                dirConfig,
                configId,
                isPreload = preloadIds.contains(configId)
            )

            logInfo("new Trace[${configId}] is create when onConfigVersionChecking....")
        }
        configMap[configId]?.apply {
            updateState(10)
        }

        listeners.toList().forEach {
            it.recordFile(configId)
        }
    }

    /**
     * The step is stored before the move to state 40, so the trace carries the step that was
     * current.
     */
    override fun writeDebug(version: Int, configId: String, currentStep: Int) {

        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId, isPreload = preloadIds.contains(configId))
            logInfo("new Trace[${configId}] is create when onConfigLoading....")
        }
        configMap[configId]?.apply {
            currStep = currentStep
            updateState(40)
        }
        listeners.toList().forEach {
            it.writeDebug(version, configId, currentStep)
        }
    }


    /**
     * Listeners receive this event as writeDebug, not writeInfo.
     */
    override fun writeInfo(version: Int, configId: String, currentStep: Int) = writeDebug(version, configId, currentStep)

    override fun write(
        version: Int,
        configId: String,
        updateVersion: Int,
        filePath: String
    ) {

        logInfo("onConfigUpdated .. [$configId, $version, $updateVersion] -> $filePath")

        // The version is persisted only when a file path is present, but the trace is updated
        // either way.
        if (filePath.isNotEmpty()) {
            dirConfig.saveVersion(configId, updateVersion)
        }

        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId, isPreload = preloadIds.contains(configId))
            logInfo("new Trace[${configId}] is create when onConfigUpdated....")
        }
        configMap[configId]?.apply {
            // The version argument is stored as configType, and it is passed the same way into the
            // callback's CloudConfig.
            this.configType = version
            this.configPath = filePath
            this.configVersion = updateVersion
            // A positive updateVersion gives 101. Zero or a negative value gives -8, so
            // updateVersion 0 yields -8.
            updateState(
                if (updateVersion > 0) 101
                else -8)
        }

        listeners.toList().forEach {
            it.write(version, configId, updateVersion, filePath)
        }

        // onSuccess fires even when updateVersion is 0 or below.
        callback.onSuccess(CloudConfig(configId, version, updateVersion))
    }

    override fun writeError(
        version: Int,
        configId: String,
        currentStep: Int,
        throwable: Throwable
    ) {
        logError("onConfig loading failed.. [$configId, $version] -> $currentStep(message:$throwable)")

        // No trace is created here, so an unknown id changes no state, yet listeners and the
        // callback are still notified.
        configMap[configId]?.apply {
            currStep = currentStep
            updateState(200)
        }

        listeners.toList().forEach {
            it.writeError(version, configId, currentStep, throwable)
        }

        // The callback receives the throwable that the failure reported.
        callback.onFailure(
            throwable
                ?: IllegalStateException("download failed, current step is $currentStep")
        )
    }


    /**
     * Both log helpers use the tag "ConfigState".
     */
    private fun logInfo(msg: String) {
        logger.info("ConfigState", msg)
    }

    private fun logError(msg: String) {
        logger.error("ConfigState", msg)
    }
}
