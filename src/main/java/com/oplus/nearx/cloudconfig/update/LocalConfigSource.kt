/*
 * Drives one product's local configs: it reports config names to a tracker, copies bundled asset
 * configs into file, database or plugin storage, and reads back what dirConfig has stored. It also
 * requests network updates through a lazily built ConfigsUpdateLogic. That logic exists only when
 * the controller offers an AreaHost service; without it, update requests do nothing or return
 * false. One ConfigStateTracker is shared by every path and receives names, traces, stats and
 * errors. Its allConfigIds feed requestUpdate and failPendingRequests.
 */
package com.oplus.nearx.cloudconfig.update

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.nearx.net.HttpClient
import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.ConfigSource as LocalConfig
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem as ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.oplus.nearx.cloudconfig.converter.ConfigStateTracker
import com.heytap.nearx.cloudconfig.device.MatchConditions as BuilderCloudConfig
import com.oplus.nearx.cloudconfig.download.CloudPluginFileTask
import com.oplus.nearx.cloudconfig.download.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.download.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.download.LocalSourceCloudTask
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.RetryPolicy
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Instances come only from Factory.create. The instance passes itself to both the tracker and the
 * update logic.
 */
class LocalConfigSource private constructor(private val controller: CloudConfig, private val productId: String, private val productType: Int, private val dirConfig: DirConfig, private val matchConditions: BuilderCloudConfig) : ConfigTaskCreator {
    /**
     * The handler is built on the first read of taskHandler, not at construction, so
     * configRepository, declared below, is already set when it is passed in. Missing HttpClient
     * and RetryPolicy services fall back to defaults, but a missing AreaHost leaves the handler
     * null.
     */
    private val lazyTaskHandler = lazy {
        val httpClient = controller.getService(HttpClient::class.java) ?: HttpClient.createDefault()
        val areaHost = controller.getService(AreaHost::class.java)
        val retryPolicy = controller.getService(RetryPolicy::class.java) ?: DefaultRetryPolicy()
        if (areaHost != null) {
            val updateChecker = UpdateChecker(httpClient, controller.logger, productId, matchConditions)
            ConfigsUpdateLogic(dirConfig, controller.logger, this@LocalConfigSource.configRepository, httpClient, areaHost, retryPolicy, updateChecker, computeSignatureKey(), this@LocalConfigSource)
        } else null
    }
    private val taskHandler: ConfigsUpdateLogic?
        get() = lazyTaskHandler.value

    private var dataVersion = dirConfig.localVersion

    val configRepository = ConfigStateTracker(this, dirConfig, controller.logger)

    /**
     * Each LocalSourceCloudTask receives this as a function reference; it returns the tracker's
     * existing trace for an id or creates one.
     */
    private fun findConfig(configId: String): ConfigTrace = configRepository.getOrCreateTrace(configId)

    companion object Factory {
        fun create(controller: CloudConfig, productId: String, productType: Int, dirConfig: DirConfig, matchConditions: BuilderCloudConfig) = LocalConfigSource(controller, productId, productType, dirConfig, matchConditions)
    }

    /**
     * Example: keyList [a, b] and tracked ids [b, c] give [a, b, c], because distinct keeps the
     * first occurrence. Returns false when the merged list is empty or no handler exists;
     * otherwise it returns whatever the handler returns.
     */
    fun requestUpdate(context: Context, keyList: List<String>): Boolean {

        val allList = (keyList + configRepository.allConfigIds).distinct()

        if (allList.isEmpty()) return false

        return taskHandler?.requestUpdate(context, allList) ?: false
    }

    /**
     * Names are reported before any asset copy starts. Each time the asset step signals, the
     * copied items become traces and stored configs are reread from dirConfig. The callback then
     * gets them with a postProcess hook, and stats are reported only when the caller invokes that
     * hook.
     */
    fun loadConfigs(localConfigs: List<LocalConfig>, defaultConfigs: List<String>, callback: (oldConfigs: List<ConfigData>, postProcess: () -> Unit) -> Unit) {
        //1. 初始化当前配置列表
        configRepository.reportNames(defaultConfigs)

        //2. 解压预设assets配置
        copyAssetConfigs(localConfigs) {
            //3. 初始化预设AssetConfig配置
            configRepository.reportTraces(this)

            //4. 赋值输出列表
            val oldConfigs = loadLocalConfigs()

            callback(oldConfigs) {
                //5. 初始化旧配置
                configRepository.reportStats(oldConfigs)
            }
        }
    }

    private fun copyAssetConfigs(list: List<LocalConfig>, onCopied: CopyOnWriteArrayList<ConfigData>.() -> Unit) {
                   //1. 初始化空列表
        val copiedConfigs = CopyOnWriteArrayList<ConfigData>()
        // An empty list still fires onCopied once, so loadConfigs always reaches its callback.
        if (list.isNotEmpty()) {
            // onCopied runs on the same growing list each time an asset finishes copying or fails
            // validation. With several assets, the block in loadConfigs can therefore run several
            // times.
            list.forEach {
                // An exception while reading or starting one asset is logged and sent to
                // controller.onError. The loop then moves to the next asset, and that asset never
                // triggers onCopied.
                try {
                    val inputStream = ByteArrayInputStream(it.readBytes())
                    //2.  运行本地解析配置文件并copy的线程
                    val localTask = LocalSourceCloudTask(dirConfig,inputStream,computeSignatureKey(),this::findConfig)
                    localTask.execute { file ->
                        //3. 如果是有效配置文件->加入到results
                        if (file.isDataValid) {
                            // Only types 1, 2 and 3 are handled. Any other type neither adds the
                            // item nor calls onCopied.
                            when (file.updateConfig?.configType) {
                                // file config
                                2 -> {
                                    logDebug("Local unzip ConfigItem[${file.updateConfig!!.configId}] and copy to file dir: $file", "Asset")
                                    FileHandleCloudTask(dirConfig, file, null).execute {
                                        // The item is added only inside the task's completion
                                        // block, so onCopied sees a config only after its copy has
                                        // called back.
                                        copiedConfigs.add(file.updateConfig!!)
                                        copiedConfigs.onCopied()
                                        logDebug("local unZip File Task down")
                                    }
                                }
                                // database config
                                1 -> {
                                    logDebug("Local unzip ConfigItem[${file.updateConfig!!.configId}] and copy to database dir: $file", "Asset")
                                    DatabaseHandleCloudTask(dirConfig, file, null).execute {
                                        copiedConfigs.add(file.updateConfig!!)
                                        copiedConfigs.onCopied()
                                        logDebug("local unZip DataBase Task down")
                                    }
                                }
                                // plugin zip config
                                3 -> {
                                    logDebug("Local unzip ConfigItem[${file.updateConfig!!.configId}] and copy to ZipFile dir: $file", "Asset")
                                    // Plugin zips go through submitTask rather than execute; the
                                    // item is still added only when that callback runs.
                                    CloudPluginFileTask(dirConfig, file, null).submitTask {
                                        copiedConfigs.add(file.updateConfig!!)
                                        copiedConfigs.onCopied()
                                        logDebug("local unZip Plugin Task down")
                                    }
                                }
                            }
                        } else {
                            val config = file.updateConfig
                            logDebug("Local ConfigItem[${config?.configId}] ,$file taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                            // Invalid assets still call onCopied, with the list unchanged, so the
                            // caller hears about every checked asset.
                            copiedConfigs.onCopied()
                        }
                    }
                 } catch (e: Exception) {
                    logDebug("copy default assetConfigs failed: $e", "Asset")
                    controller.onError(e.message ?: "copy default assetConfigs failed: ", e)
                }
            }
        } else {
            //为空的情况，直接走
            copiedConfigs.onCopied()
        }
    }


    /**
     * Failures in dirConfig.fetchConfigs are reported through controller.onError and yield an
     * empty list, so loadConfigs still hands a list to its callback.
     */
    private fun loadLocalConfigs(): List<ConfigData> {
        logDebug("start checkout local configFiles and do merge when duplicated.", "DataSource")

        var newConfigList: List<ConfigData>
        try {
            newConfigList = dirConfig.fetchConfigs()
        } catch (e: Exception) {
            logDebug("checkUpdateRequest failed, reason is $e", "Request")
            controller.onError(e.message ?: "", e)
            newConfigList = CopyOnWriteArrayList()
        }
        logDebug("refresh local configs and newConfigList is $newConfigList", "DataSource")
        return newConfigList
    }


    /**
     * Acts only when dirConfig reports no positive local version for the id; a stored version
     * makes this a no-op. Without polling, the id is marked failed in the tracker. With polling, a
     * single-id update is requested, which does nothing when no handler exists. Both branches
     * return Unit.
     */
    fun checkUpdate(context: Context, configId: String, isPollingDownload: Boolean) = if (dirConfig.getLocalVersion(configId) <= 0) {
        if (!isPollingDownload) {
            // -4: update request not allowed
            configRepository.writeError(0, configId, -4, IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        } else {
            taskHandler?.requestUpdate(context, listOf(configId))
        }
        Unit
    } else Unit

    /**
     * Repeats the first step of loadConfigs without touching assets.
     */
    fun updateConfigList(configList: List<String>) {
        configRepository.reportNames(configList)
    }

    /**
     * Debug mode signs with the test environment key and other modes use the controller's SDK key.
     * Both the asset tasks and the update logic use this key.
     */
    private fun computeSignatureKey() = if (controller.isDebugEnabled) TestEnv.cloudConfigSignatureKey() else controller.getSdkKey()

    /**
     * Missing item fields fall back to "" for the code, 0 for the type and -1 for the version.
     * Task messages are logged under the TASK tag.
     */
    override fun createTask(configItem: ConfigItem) = TaskStat.create(productType, configItem.configCode
        ?: "", configItem.type ?: 0, configItem.version
        ?: -1, matchConditions.packageName, matchConditions.extraParams, controller, configRepository) {
        logDebug(it, "TASK")
    }

    /**
     * Events and errors from tasks are forwarded unchanged to the controller.
     */
    override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        controller.onEvent(context, categoryId, eventId, map)
    }

    override fun reportError(msg: String, throwable: Throwable) {
        controller.onError(msg, throwable)
    }

    /**
     * Asks the handler to drop the finished config, keyed by id, type and version. Reading
     * taskHandler here may build it on first use; with no AreaHost nothing happens.
     */
    override fun notifyResult(result: ConfigData) {

        taskHandler?.removeActiveConfig(result.configId, result.configType, result.configVersion)
    }

    /**
     * The failure is only logged and is not passed to the controller.
     */
    override fun onFailure(t: Throwable) {
        logDebug("on config Data loaded failure: $t")
    }

    /**
     * Synchronized on this instance. It writes the same failure as the non-polling branch of
     * checkUpdate to every id the tracker knows, and sends no request.
     */
    @Synchronized
    fun failPendingRequests() {
        configRepository.allConfigIds.forEach { id ->
            configRepository.writeError(0, id, -4, IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        }
    }

    /**
     * A null value logs as the text "null"; the tag defaults to DataSource.
     */
    private fun logDebug(any: Any?, tag: String = "DataSource") {
        controller.logger.debug(tag, any.toString())

    }
}
