/*
 * Coordinates a product's cloud configs: it unpacks bundled local sources into the directory,
 * lists the stored configs, and checks for and applies updates. Update checks go through a lazily
 * built DataSourceManager, which gets this object as its ConfigResolver and the shared
 * ConfigStateTracker. Config states, traces and errors are recorded in the tracker, and change
 * events are forwarded to the ConfigEnv controller. On startup, loadConfigs is called first to
 * seed the directory. After that, checkConfigs or checkUpdate ask for newer versions, and each
 * finished download arrives through onSuccess or onConfigResult.
 */
package com.heytap.nearx.cloudconfig.sync

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.api.Callback2
import com.heytap.nearx.cloudconfig.api.ConfigEnv
import com.heytap.nearx.cloudconfig.api.ConfigStreamSource
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.sync.local.NetworkGate
import com.oplus.nearx.cloudconfig.converter.ConfigStateTracker
import com.oplus.nearx.cloudconfig.download.CloudPluginFileTask
import com.oplus.nearx.cloudconfig.download.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.download.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.download.LocalSourceCloudTask

/**
 * Built only through create; it implements Callback2 for download results and ConfigResolver for
 * the data source manager.
 */
class ConfigManager private constructor(
        private val controller: ConfigEnv,
        private val productId: String,
        private val productType: Int,
        private val dirConfig: DirConfig,
        private val matchConditions: MatchConditions
) : Callback2<ConfigData>, ConfigResolver {

    private val logger: TapLogger = controller.logger
    private var localVersion = dirConfig.localVersion
    /**
     * This one tracker is shared by the manager, the data source manager and the local copy tasks,
     * so every part sees the same config ids and traces.
     */
    val configStore = ConfigStateTracker(this, dirConfig, logger)
    /**
     * Lazy, so the HTTP client, CheckUpdateApi and the signature key are created on first use
     * rather than at construction.
     */
    private val taskHolder: DataSourceManager by lazy {
        DataSourceManager(dirConfig, logger, configStore, controller.httpClient, controller.envConfig,
                CheckUpdateApi(controller.httpClient, logger, productId, matchConditions), signatureKey(), this)
    }

    /**
     * Debuggable controllers verify against the test key, and others use SIGNATURE_KEY; both the
     * local unpacking and the data source manager call this.
     */
    private fun signatureKey(): String =
        if (controller.isDebuggable) {
            TestEnv.cloudConfigSignatureKey()
        } else {
            SIGNATURE_KEY
        }

    override fun onSuccess(value: ConfigData) {
        onConfigResult(value)
    }

    private fun traceConfig(configId: String): ConfigTrace = configStore.getOrCreateTrace(configId)

    /**
     * Checks the given config ids together with the pending ones for updates.
     */
    fun checkConfigs(context: Context, keyList: List<String>): Boolean {
        // Ids already known to the tracker are always rechecked; for example, ["a","b"] plus
        // tracked ["b"] becomes ["a","b"] after distinct.
        val realKeyList = keyList + configStore.allConfigIds
        // Returns false without starting anything when there are neither given nor tracked ids.
        if (realKeyList.isEmpty()) {
            return false
        }
        taskHolder.checkUpdateAsync(context, realKeyList.distinct())
        return true
    }

    /**
     * Unpacks the local configs, then hands the stored config list to [callback].
     */
    fun loadConfigs(context: Context, localConfigs: List<ConfigStreamSource>, defaultConfigs: List<String>, callback: (List<ConfigData>, () -> Unit) -> Unit) {

        // The steps run in a fixed order: register the default names, unpack the local sources,
        // record their traces, then read the directory, so the list handed on includes what was
        // just unpacked.
        configStore.reportNames(defaultConfigs)
        val cachedConfigs = unzipLocalConfigs(context, localConfigs)
        configStore.reportTraces(cachedConfigs)
        val newConfigList = fetchCloudConfigs()
        // The second argument reports stats for the list only when the callback invokes it, so the
        // caller decides when stats are sent.
        callback(newConfigList) {
            configStore.reportStats(newConfigList)
        }
    }

    private fun unzipLocalConfigs(context: Context, localConfigs: List<ConfigStreamSource>): List<ConfigData> {
        val sourceList = mutableListOf<ConfigData>()
        localConfigs.forEach {
            // Each source has its own try, so one stream that fails to open or unpack is logged
            // and the remaining sources are still processed.
            try {
                val localCopyTaskHolder = LocalSourceCloudTask(dirConfig, it.openStream(),
                        signatureKey(), { configId -> traceConfig(configId) }).loadSource()
                if (localCopyTaskHolder.isDataValid) {
                    // configType picks the handler: 3 for a plugin manifest, 2 for file
                    // decompression, 1 for the database. Any other type is still added below
                    // without processing.
                    when (localCopyTaskHolder.updateConfig!!.configType) {
                        3 -> {
                            logDebug("Local unzip ConfigItem[${localCopyTaskHolder.updateConfig?.configId}] and copy to ZipFile dir: $localCopyTaskHolder", "Asset")
                            CloudPluginFileTask(dirConfig, localCopyTaskHolder, null).loadPluginManifest()
                        }
                        2 -> {
                            logDebug("Local unzip ConfigItem[${localCopyTaskHolder.updateConfig?.configId}] and copy to file dir: $localCopyTaskHolder", "Asset")
                            FileHandleCloudTask(dirConfig, localCopyTaskHolder, null).decompressToPath()
                        }
                        1 -> {
                            logDebug("Local unzip ConfigItem[${localCopyTaskHolder.updateConfig?.configId}] and copy to database dir: $localCopyTaskHolder", "Asset")
                            DatabaseHandleCloudTask(dirConfig, localCopyTaskHolder, null).processDatabase()
                        }
                        else -> {
                        }
                    }
                    // Only sources that pass validation reach the returned list; failed ones are
                    // just logged.
                    sourceList.add(localCopyTaskHolder.updateConfig!!)
                } else {
                    logDebug("Local ConfigItem[${localCopyTaskHolder.updateConfig?.configId}] ," +
                            "$localCopyTaskHolder" +
                            " taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                }
            } catch (e: Exception) {
                logDebug("copy default assetConfigs failed: $e", "Asset")
                controller.log(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return sourceList
    }

    private fun fetchCloudConfigs(): List<ConfigData> {
        logDebug("checkout local configFile and do merge when duplicated ... processName -> ${matchConditions.processName}", "DataSource")
        // A failure while reading the directory is logged and gives an empty list rather than
        // being thrown to loadConfigs.
        val newConfigList = try {
            dirConfig.fetchConfigs()
        } catch (e: Exception) {
            logDebug("checkUpdateRequest failed, reason is $e", "Request")
            controller.log(e.message ?: "", e)
            mutableListOf<ConfigData>()
        }

        logDebug("clean old cloud config and newConfigList is $newConfigList", "DataSource")
        return newConfigList
    }

    fun checkUpdate(context: Context, configId: String, immediate: Boolean) {

        val remainingInterval = dirConfig.remainingInterval(configId)
        // Nothing happens while the config's interval has time left or the network gate marks it
        // as useless.
        if (remainingInterval > 0 || NetworkGate.instance.isUseless(configId)) {
            return
        }

        // When not immediate, no request is sent; the config is instead recorded in the tracker
        // with code -4.
        if (!immediate) {
            configStore.writeError(0, configId, -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        } else {
            // Immediate checks run on the Scheduler with a single item for configId at version 0.
            Scheduler.execute(Runnable { taskHolder.checkUpdate(context, mutableListOf(CheckUpdateConfigItem(configId, 0))) })
        }
    }

    fun setConfigList(configList: List<String>) {
        configStore.reportNames(configList)
    }

    /**
     * configCode, type and version must be non-null, or the !! throws; the task logs through
     * logDebug with the TASK tag.
     */
    override fun resolveConfig(configItem: UpdateConfigItem): TaskStat =
            TaskStat.create(100, configItem.configCode!!, configItem.type!!, configItem.version!!,
                    matchConditions.packageName, matchConditions.extraParams,controller,configStore) { logDebug(it, "TASK") }

    override fun onEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        controller.onEvent(context, categoryId, eventId, map)
    }

    override fun log(msg: String, throwable: Throwable) {
        controller.log(msg, throwable)
    }

    /**
     * The data source manager is told about the finished download first, then the controller is
     * sent the change event.
     */
    fun onConfigResult(result: ConfigData) {
        taskHolder.onDownloadComplete(result.configId, result.configVersion, result.configType)
        controller.onConfigChanged(result.configType, result.configId, result.configVersion)
    }

    override fun onFailure(t: Throwable) {
        logDebug("on config Data loaded failure: $t")
    }

    private fun logDebug(msg: Any, tag: String = "DataSource") = logger.debug(tag, "$msg")

    /**
     * Passes code, configId and version on to the controller's change event in the order that call
     * expects.
     */
    fun updateConfigState(configId: String, code: Int, version: Int) {
        controller.onConfigChanged(code, configId, version)
    }

    fun retryPendingChecks() {
        // Writes the same -4 error entry for every config id the tracker holds.
        configStore.allConfigIds.forEach {
            configStore.writeError(0, it, -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        }
    }

    companion object {
        /** The public key (DER, hex) that release config files are signed for. */
        const val SIGNATURE_KEY = "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091d"+
                 "c62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"

        fun create(controller: ConfigEnv, productId: String, productType: Int, dirConfig: DirConfig, matchConditions: MatchConditions): ConfigManager {
            return ConfigManager(controller, productId, productType, dirConfig, matchConditions)
        }
    }
}
