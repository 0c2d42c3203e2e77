/*
 * Checks a remote config host for newer versions of requested config codes, then downloads and
 * stores each newer item in the background. requestUpdate schedules checkUpdate, which first
 * filters out codes already in flight and then sends the request. It validates the response,
 * deletes or reports disabled and unpublished items, and passes the rest to downloadConfigs and
 * downloadConfig. downloadConfig picks a storage task by item type and reports each outcome
 * through onDownloadResult. Shared thread-safe collections hold the codes being checked and
 * per-download failure markers, and those markers later decide the update state written to
 * dirConfig.
 */
package com.oplus.nearx.cloudconfig.update

import android.content.Context
import com.heytap.log.TapLogger as Logger
import com.heytap.nearx.net.HttpClient
import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.LogSink as StateListener
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem as ConfigItem
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil as DeviceInfo
import com.oplus.nearx.cloudconfig.download.CloudPluginFileTask
import com.oplus.nearx.cloudconfig.download.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.download.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.download.NetSourceDownCloudTask
import com.oplus.nearx.cloudconfig.reactive.Scheduler
import com.oplus.nearx.cloudconfig.report.ConfigConstants
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.retry.RetryPolicy
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class ConfigsUpdateLogic(
        private val dirConfig: DirConfig,
        private val logger: Logger,
        private val stateListener: StateListener,
        private val httpClient: HttpClient,
        private val areaHost: AreaHost,
        private val iRetryPolicy: RetryPolicy,
        private val checkUpdateRequest: UpdateChecker,
        private val signatureKey: String,
        private val iLogic: ConfigTaskCreator
) {

    private val TAG = ConfigsUpdateLogic::class.java.simpleName


    /**
     * Config ids guarded by lock; in this class they are only removed, in removeActiveConfig.
     */
    private val activeConfigIds = CopyOnWriteArrayList<String>()
    /**
     * Zero-length array used only as a monitor for synchronized blocks over activeConfigIds.
     */
    private val lock = ByteArray(0)
    /**
     * d当某一次检出更新没有返回会导致漏下次检查的配置项
     */
    private val pendingConfigKeys = CopyOnWriteArraySet<String?>()
    /**
     * 用于记录当前多个配置项的执行结果状态
     * state：0   代表网络类型[UNKNOWN]    下载失败
     * state：1   存在WIFI配置项在非WIFI下  不去下载的记录
     */
    private val resultStatusList: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList()

    fun getTag(): String {
        return TAG
    }

    /**
     * Reads the locally stored version of a code from dirConfig; downloadConfigs compares this
     * with the server version to skip unchanged items.
     */
    private fun versionOf(configCode: String): Int {
        return dirConfig.getLocalVersion(configCode)
    }


    /**
     * 主动请求检查配置项
     *
     * 功能（1）对传入的配置项列表装饰：加上当前本地已经存在配置项的版本
     *
     * @param keyList 配置项code列表
     */
    fun requestUpdate(context: Context, keyList: List<String>): Boolean {
        // Work runs on Scheduler, so the method returns true at once and never reports the check's
        // outcome.
        Scheduler.execute(Callable {

            val requestUpdateHost = areaHost.configUrl

            logMessage("正在请求更新" + " 方法：" + "requestUpdateConfigs" + "  请求Host ： " + requestUpdateHost + "   ", getTag())
            // If the host does not match ConfigConstants.urlRegex, nothing is checked and nothing
            // is reported.
            if (requestUpdateHost.matches(ConfigConstants.urlRegex)) {
                // Null or empty codes are dropped, and each remaining code is paired with its
                // current local version for the request.
                checkUpdate(context, keyList.filter { !it.isNullOrEmpty() }.map {
                    CheckUpdateConfigItem(it, versionOf(it))
                })
            }

        })
        return true
    }

    /**
     * 检查同步请求,此处对[pendingConfigKeys] 过滤
     * @param keys list of 【key的加强实现】
     */
    private fun checkUpdate(context: Context, keys: List<CheckUpdateConfigItem>) {
        try {
            // Filtering and marking happen under one lock, so two concurrent calls cannot both
            // claim the same code.
            val checkUpdateConfigItems = synchronized(pendingConfigKeys) {
                keys
                        .filter { !pendingConfigKeys.contains(it.configCode) }
                        .also { if (it.isEmpty()) return }
                        .also { items ->
                            pendingConfigKeys.addAll(items.map {
                                // Every code is passed to recordFile as it is marked pending.
                                stateListener.recordFile(it.configCode.toString())
                                it.configCode
                            })
                        }
            }
            logMessage("will checking $checkUpdateConfigItems", "Request")
            val verifyResponse = try {
                checkUpdateRequest.checkUpdate(areaHost.configUrl, checkUpdateConfigItems, dirConfig.currentVersion)
            } finally {
                // Runs whether the request succeeds or throws, so a failed check never leaves
                // codes stuck in pendingConfigKeys.
                synchronized(pendingConfigKeys) { pendingConfigKeys.removeAll(checkUpdateConfigItems.map { it.configCode }) }
            }
            //检查同步请求,验证response

            if (!validateResponse(checkUpdateConfigItems, verifyResponse)) {
                return
            }

            //请求错误码判断,非200即为异常
            when (verifyResponse.errorCode) {
                200 -> {
                    // An empty item list counts as a failed request for retry purposes, yet a
                    // positive productMaxVersion is still saved.
                    if (verifyResponse.itemList.isNullOrEmpty()) {
                        CloudConfig.initializingFlag.set(false)
                        logMessage("config update list is empty, need not to pull new configs", "Request")
                        onRequestError(checkUpdateConfigItems)
                        verifyResponse.productMaxVersion?.run {
                            if (this > 0) dirConfig.updateVersion(this)
                        }
                        return
                    }


                    // A null, zero or negative productMaxVersion rejects the whole response; each
                    // item is then reported as disabled (-8) or, when its version is -2,
                    // unpublished (-2), and nothing is downloaded.
                    verifyResponse.productMaxVersion?.takeIf { it > 0 }
                            ?: kotlin.run {
                                CloudConfig.initializingFlag.set(false)
                                logMessage("unavailable checkUpdate Request, maxVersion is 0", "Request")
                                verifyResponse.itemList.forEach {
                                    if (it.version != -2) {
                                        onDisabled(it, it.version ?: -1)
                                    } else onUnpublished(it.configCode ?: "", it.type)
                                }
                                return
                            }
                    // 过滤出有更新的项
                    val newerVersions = filterNewer(verifyResponse.itemList)

                    /*
                     * 版本号(<=0)的配置项会被删除：(-2)为未发布，其余视为已停用
                     */
                    applyUpdates(verifyResponse.itemList, newerVersions)
                    //以上这一步可以看做系统内部清理工作,其中也包括了可能需要删除本地的数据

                    downloadConfigs(context, newerVersions) { success ->
                        CloudConfig.initializingFlag.set(false)
                        if (success) {
                            verifyResponse.productMaxVersion?.let {
                                dirConfig.updateVersion(it)
                            }
                            dirConfig.setUpdateState(-1)
                            iRetryPolicy.onReset()
                        } else {
                            // A 1 means a WIFI-only item was blocked or failed on WIFI, which
                            // yields state 1; other failures yield state 0.
                            if (resultStatusList.contains(1))
                                dirConfig.setUpdateState(1)
                            else dirConfig.setUpdateState(0)

                            iRetryPolicy.onRequestFailed(System.currentTimeMillis().toString())
                        }
                    }
                }
                else -> {
                    logMessage("request failed, errorCode is ${verifyResponse.errorCode}. please check network , request params or server response", "Request")
                    CloudConfig.initializingFlag.set(false)
                    // Both branches record a retry failure: a known network type gives error -101
                    // per code, and "UNKNOWN" gives -4.
                    if (DeviceInfo.getNetworkType(context) != "UNKNOWN") onRequestError(checkUpdateConfigItems) else onNetworkError(checkUpdateConfigItems)
                }
            }
        } catch (ex: Exception) {
            logMessage("checkUpdateRequest failed, reason is $ex", "Request")
            // Any exception from the check or its handling ends here and is passed to reportError,
            // with "" when the message is null.
            iLogic.reportError(ex.message ?: "", ex)
        }
    }

    /**
     * @param context             上下文
     * @param configItem          配置项
     * @param callback 回调
     */
    private fun downloadConfig(
            context: Context,
            configItem: ConfigItem,
            callback: (Boolean) -> Unit
    ) {

        val localWifiStatus = DeviceInfo.getNetworkType(context)
        var success = true
        // One TaskStat follows the whole download; its taskStep and success flag are read later in
        // onDownloadResult.
        val taskStat = iLogic.createTask(configItem)

        val logTag = "Down${'['}${configItem.configCode}${']'}"
        logMessage("检查网络状态: 当前为「${
        when (configItem.networkType) {
            1 -> "仅Wifi下载"
            else -> "有网络均可下载"
        }
        }」", logTag)
        // Only a WIFI-only item (networkType 1) on a non-"WIFI" connection takes this branch, so
        // nothing is fetched for it.
        if (configItem.networkType == 1 && (configItem.networkType != 1 || localWifiStatus != "WIFI")
        ) {
            resultStatusList.add(1)
            success = false
            // Step -12 marks the network-type mismatch in the written error.
            taskStat.taskStep = -12
            val errorCode = configItem.type ?: 0
            stateListener.writeError(errorCode, configItem.configCode
                    ?: "", taskStat.taskStep, IllegalStateException("当前设备网络类型 [" + localWifiStatus
                    + "] 与下载配置项：" + configItem.configCode + " 设置网络类型 [" + "WIFI" + "] 不匹配 ,请检查当前设置网络..."))
            callback.invoke(success)
            return
        } else {
            // The retry interval from iRetryPolicy is converted to Int and passed to the download
            // task.
            NetSourceDownCloudTask(
                    dirConfig,
                    httpClient,
                    taskStat,
                    configItem,
                    signatureKey,
                    iRetryPolicy.getRetryInterval().toInt()
            ).executeAsync { downloadRet ->
                if (downloadRet.isDataValid) {
                    logMessage("配置项 [${downloadRet.updateConfig?.configId}]下载校验成功，文件目录为: ${downloadRet.tempConfigFile}", logTag)
                    // After a valid download the type picks the storage path: 3 goes to the plugin
                    // task, 1 to the database task and 2 to the file task.
                    when (configItem.type) {
                        3 -> {
                            logMessage("解压配置项[${downloadRet.updateConfig?.configId}] 存放至插件包目录", logTag)
                            CloudPluginFileTask(dirConfig, downloadRet, taskStat)
                                    .submitTask {
                                        success = onDownloadResult(taskStat, configItem, context, logTag)
                                        callback(success)
                                    }

                        }
                        1 -> {
                            logMessage("解压配置项[${downloadRet.updateConfig?.configId}] 并存放至 数据库", logTag)
                            DatabaseHandleCloudTask(dirConfig, downloadRet, taskStat)
                                    .execute {
                                        success = onDownloadResult(taskStat, configItem, context, logTag)
                                        callback(success)
                                    }

                        }
                        2 -> {
                            logMessage("解压配置项[${downloadRet.updateConfig?.configId}] 并存放至文件目录", logTag)
                            FileHandleCloudTask(dirConfig, downloadRet, taskStat)
                                    .execute {
                                        success = onDownloadResult(taskStat, configItem, context, logTag)
                                        callback(success)
                                    }
                        }
                        else -> {
                            // An unknown type is not stored anywhere; the result still comes from
                            // taskStat, so it counts as success only if the download task marked
                            // it so.
                            success = onDownloadResult(taskStat, configItem, context, logTag)
                            callback(success)
                            logMessage("未知的配置项${downloadRet.updateConfig?.configId}]，解压失败", logTag)
                        }
                    }
                } else {
                    // An invalid download is still routed through onDownloadResult, so the error,
                    // network markers and report event are all recorded.
                    success = onDownloadResult(taskStat, configItem, context, logTag)
                    callback.invoke(success)
                    logMessage("配置项 [${downloadRet.updateConfig?.configId}] 下载失败...", logTag)
                }

            }
        }
    }

    /**
     * The result is taskStat.isSuccess(); on failure it writes an error with the task's step and
     * message, then checks the network again.
     */
    private fun onDownloadResult(taskStat: TaskStat, configItem: ConfigItem, context: Context, logTag: String): Boolean {
        val success = taskStat.isSuccess()
        if (!success) {
            val errorCode = configItem.type ?: 0
            stateListener.writeError(errorCode, configItem.configCode
                    ?: "", taskStat.taskStep, IllegalStateException("下载失败异常配置项：" + configItem.configCode
                    + ", 错误信息 ：" + "message-> " + taskStat.errorMessage
            ))
            //存在下载失败情况 ，只针对UNKNOWN   UNKNOWN 情况只要有返回即记为最终失败状态
            val afterDownloadWifiStatus = DeviceInfo.getNetworkType(context)

            logMessage("cloudConfig:[${configItem.configCode}].... 下载失败了,当前网络状态：$afterDownloadWifiStatus", logTag)
            // An "UNKNOWN" network after a failure adds marker 0; a WIFI-only item failing while
            // on "WIFI" adds marker 1.
            if (afterDownloadWifiStatus == "UNKNOWN") {
                resultStatusList.add(0)
            }
            if (afterDownloadWifiStatus == "WIFI" && configItem.networkType == 1) {
                resultStatusList.add(1)
            }
        }
        // The report event is sent for successes and failures alike, but only when buildReportMap
        // returns non-null.
        val map = taskStat.buildReportMap(context)
        map?.let { iLogic.reportEvent(context, "10010", "10011", it) }
        return success
    }

    /**
     * Writes error step -2, with storage type 0 when none is given.
     */
    private fun onUnpublished(configCode: String, storageType: Int?) {
        val msg = "此配置项 [" + configCode + "]，未发布。请检查配置后台对应配置项是否正确!!将使用业务自定义默认配置"
        logger.debug("DataSource", msg)
        stateListener.writeError(storageType ?: 0, configCode, -2, IllegalArgumentException(msg))
    }

    /**
     * Records a retry failure once, then writes step -4 with type 0 for every code.
     */
    private fun onNetworkError(configItems: List<CheckUpdateConfigItem>) {
        iRetryPolicy.onRequestFailed(System.currentTimeMillis().toString())
        configItems.forEach { stateListener.writeError(0, it.configCode ?: "", -4, IllegalStateException("网络状态异常,请检查网络!!")) }
    }

    /**
     * Same shape as onNetworkError but with step -101; used for empty update lists and non-200
     * codes.
     */
    private fun onRequestError(configItems: List<CheckUpdateConfigItem>) {
        iRetryPolicy.onRequestFailed(System.currentTimeMillis().toString())
        configItems.forEach { stateListener.writeError(0, it.configCode ?: "", -101, IllegalStateException("配置项 ：${it.configCode} 请求检查更新出错.....")) }
    }

    /**
     * Step -5 is written for items whose local version already equals the server version.
     */
    private fun onNoUpdate(configItem: ConfigItem) {
        stateListener.writeError(configItem.type ?: 0,
                configItem.configCode ?: "", -5, IllegalArgumentException("此配置项无更新!!"))
    }

    /**
     * Step -8 carries the server version, or -1 when it is null, in the message.
     */
    private fun onDisabled(configItem: ConfigItem, version: Int) {
        val errorMessage = "后台已删除停用配置，配置项code [" + configItem.configCode + "]，配置项Version [" + version + "]，请检查对应配置项是否正确！！"
        stateListener.writeError(configItem.type ?: 0, configItem.configCode
                ?: "", -8, IllegalArgumentException(errorMessage))
    }

    /**
     * 移除配置项
     * @param configId 配置项id
     */
    fun removeActiveConfig(configId: String, type: Int, confTaskStep: Int) {

        // Removal is done under lock so the contains check and the remove act as one step.
        synchronized(lock) {
            if (activeConfigIds.contains(configId)) {
                activeConfigIds.remove(configId)
            }

        }

    }


    /**
     * 打印Log信息
     */
    private fun logMessage(message: Any?, type: String = "DataSource") {
        logger.info(type, message.toString())
    }

    /**
     * 校验复线项
     * @param expected 请求项
     * @param source 复线项
     */
    private fun validateResponse(
            expected: List<CheckUpdateConfigItem>,
            source: CheckUpdateResponse
    ): Boolean {
        // Null codes in the response are stored as "", so a requested null code is never matched.
        val responseConfigItems = CopyOnWriteArrayList<String>()
        val sources = source.itemList
        // A null or empty item list passes, and checkUpdate then handles it as "no update".
        if (sources.isNullOrEmpty()) return true

        sources.forEach {
            responseConfigItems.add(it.configCode ?: "")
        }
        // Every requested code must appear in the response; for request [a, b] and response [a],
        // an error is written for b and false is returned at that first miss.
        expected.forEach {
            if (!responseConfigItems.contains(it.configCode)) {
                stateListener.writeError(0, it.configCode ?: "", -11,
                        IllegalStateException("response config_code:$responseConfigItems no match request config_code:${it.configCode}, response data:${source.itemList}"))

                return false
            }
        }
        return true
    }

    private fun filterNewer(versions: List<ConfigItem>): List<ConfigItem> {

        // Only positive versions are kept: versions [3, -2, 0, null] keep just the 3.
        return versions.filter { (it.version ?: -1) > 0 }
    }

    /**
     * 应用更新
     * @param newVersions 新的版本
     * @param updateableConfigItems 需要更新的配置项
     */
    private fun applyUpdates(
            newVersions: List<ConfigItem>,
            updateableConfigItems: List<ConfigItem>?
    ) {
        // toClean begins as every returned item, and the items that will be downloaded are removed
        // from it.
        val toClean = newVersions.toMutableList()
        updateableConfigItems.takeUnless { it.isNullOrEmpty() }?.run {
            // If nothing is removed, only a log is written and no deletion happens; when there are
            // no updateable items, all returned items are deleted.
            if (toClean.removeAll(this)) dirConfig.deleteConfigs(toClean)
            else logMessage("删除停用配置项数据 : $toClean 处理异常")
        } ?: run { dirConfig.deleteConfigs(toClean) }
        // Each item left in toClean is reported whichever branch ran: version -2 as unpublished,
        // any other as disabled. Items A(3), B(-2) and C(0) leave B reported unpublished and C
        // reported disabled with version 0.
        toClean.forEach {
            when {
                it.version != -2 -> {
                    onDisabled(it, it.version ?: -1)
                }
                else -> {
                    onUnpublished(it.configCode ?: "", it.type ?: -1)
                }
            }
        }
    }

    private fun downloadConfigs(context: Context, updateableConfigItems: List<ConfigItem>, function: (success: Boolean) -> Unit) {
        updateableConfigItems.forEach {
            // A null code gives local version -1, which never equals a positive server version, so
            // such an item is always downloaded.
            val localVersion = it.configCode?.let { configCode -> versionOf(configCode) } ?: -1
            val latestVersion = it.version
            if (latestVersion != null && localVersion == latestVersion) {
                onNoUpdate(it)//callback recoded to listener
                function.invoke(true)
            } else {
                downloadConfig(context, it) { result ->
                    if (result) {
                        // deleteConfig is called with the item only after its download succeeds;
                        // failed items skip it.
                        dirConfig.deleteConfig(it)
                    }
                    function.invoke(result)
                }
            }
        }
    }
}
