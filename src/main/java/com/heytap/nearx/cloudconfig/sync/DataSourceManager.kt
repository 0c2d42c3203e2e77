/*
 * Runs a cloud-config update cycle: it asks the server which config codes have newer versions,
 * then downloads, deletes or rejects each returned item and records the outcome. checkUpdateAsync
 * builds the request list from local versions and hands it to checkUpdate on the Scheduler.
 * checkUpdate validates the response, passes the items to handleConfigItems, which calls
 * downloadConfigItem for each one, and then writes maxVersion, retryType and the check time into
 * dirConfig. updatingCodes stops overlapping checks from requesting the same code twice, and
 * wifiRetryTypes collects the network conditions behind failed downloads.
 */
package com.heytap.nearx.cloudconfig.sync

import android.content.Context
import com.heytap.log.TapLogger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.cloudconfig.api.EnvConfig
import com.heytap.nearx.cloudconfig.api.LogSink
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.sync.local.NetworkGate
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil
import com.oplus.nearx.cloudconfig.download.CloudPluginFileTask
import com.oplus.nearx.cloudconfig.download.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.download.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.download.NetSourceDownCloudTask
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

class DataSourceManager(
    private val dirConfig: DirConfig,
    private val logger: TapLogger,
    private val stateListener: LogSink,
    private val httpClient: HttpClient,
    private val areaHost: EnvConfig,
    private val checkUpdateRequest: CheckUpdateApi,
    private val signatureKey: String,
    private val iLogic: ConfigResolver) {
    /**
     * Plain monitor object that guards only downloadingKeys, which is an unsynchronized list.
     */
    private val lock: Any = ByteArray(0)
    /**
     * Codes that handleConfigItems adds before their download starts; onDownloadComplete removes
     * them.
     */
    private val downloadingKeys = mutableListOf<String>()
    /**
     * Codes currently in a check-update request. The set is concurrent, yet checkUpdate also
     * synchronizes on it so that the filter and the adds happen as one step.
     */
    private val updatingCodes = CopyOnWriteArraySet<String?>()
    /**
     * Gets 1 when a Wi-Fi-only item could not be fetched and 0 when a download failed on an
     * UNKNOWN network; checkUpdate reads it to choose retryType 1 or 0.
     */
    private val wifiRetryTypes = mutableListOf<Int>()

    /**
     * async check config update
     */
    fun checkUpdateAsync(context: Context, keyList: List<String>) {
        // Runs on the Scheduler, so the caller never waits for local version lookups or the
        // network.
        Scheduler.execute(Runnable {
            // Null or empty keys are dropped, and each remaining key is paired with its local
            // version: key a with local version 3 becomes item (a, 3).
            val checkUpdateList = keyList.filter {
                it.isNullOrEmpty().not()
            }.map {
                CheckUpdateConfigItem(it, queryLocalVersion(it))
            }
            checkUpdate(context, checkUpdateList)
        })
    }

    /**
     * check config update and download if needed
     */
    fun checkUpdate(context: Context, checkUpdateList: List<CheckUpdateConfigItem>) {
        try {
            // Check and reserve under one lock. Codes already in flight are dropped, and if
            // nothing is left the return leaves checkUpdate entirely, because synchronized is
            // inline. Example: with {a} in flight, a request for [a, b] sends only [b].
            val requestUpdateList = synchronized(updatingCodes) {
                checkUpdateList.filter { it.configCode !in updatingCodes }.takeIf { it.isNotEmpty() }?.also { updatingItems ->
                    updatingItems.forEach {
                        val configCode = it.configCode
                        stateListener.recordFile("$configCode")
                        updatingCodes.add(configCode)
                    }
                } ?: return
            }
            log("will $requestUpdateList")
            // Codes are released once the response arrives or the request fails, before it is
            // validated, so later checks may request them again.
            val checkUpdateConfig = try {
                // Sends the filtered items with their local versions and the directory's current
                // version.
                checkUpdateRequest.checkUpdate(areaHost.getBaseUrl(), requestUpdateList, dirConfig.currentVersion)
            } finally {
                updatingCodes.removeAll(requestUpdateList.map {
                    it.configCode
                })
            }
            // On a code mismatch checkResponseMatch has already reported the missing code, so
            // nothing else is done with this response.
            if (checkResponseMatch(requestUpdateList, checkUpdateConfig)) {
                if (checkUpdateConfig.errorCode == 200) {
                    val updateList = checkUpdateConfig.itemList
                    if (!updateList.isNullOrEmpty()) {
                        val maxVersion = checkUpdateConfig.productMaxVersion
                        // A missing or non-positive product max version makes the whole response
                        // unusable. Only items with version 0 or below are reported as illegal,
                        // and nothing is downloaded, stored or saved.
                        if (maxVersion == null || maxVersion <= 0) {
                            log("unavailable checkUpdate Request, maxVersion is 0", "Request")
                            checkUpdateConfig.itemList!!.filter { it.version!! <= 0 }.forEach {
                                notifyIllegalConfig(it.configCode!!, it.type)
                            }
                        } else {
                            // maxVersion is stored and retryType is reset to -1 only when every
                            // download succeeded, so a partial failure keeps the old maxVersion
                            // for the next check.
                            if (handleConfigItems(context, checkUpdateConfig.itemList!!)) {
                                dirConfig.maxVersion = maxVersion
                                dirConfig.retryType = -1
                                dirConfig.updateRecord.commit()
                            } else {
                                // Retry type 1 when a Wi-Fi condition blocked or failed a
                                // download, otherwise 0.
                                if (wifiRetryTypes.contains(1)) {
                                    dirConfig.retryType = 1
                                } else dirConfig.retryType = 0
                                // The check time is refreshed unless the directory has network
                                // flag 1 and auto-update both set; in that case lastCheckTime
                                // keeps its old value.
                                if (dirConfig.networkFlag != 1 || !dirConfig.isAutoUpdate) {
                                    dirConfig.updateRecord.lastCheckTime = System.currentTimeMillis().toString()
                                }
                            }
                            // Saved whether the downloads succeeded or failed.
                            dirConfig.save()
                        }
                    } else {
                        // An empty item list counts as a failed check for every requested code,
                        // yet a positive productMaxVersion is still recorded.
                        log("config update list is empty, need not to pull new configs", "Request")
                        markRequestFailed(requestUpdateList)
                        checkUpdateConfig.productMaxVersion?.takeIf {
                            it > 0
                        }?.also {
                            dirConfig.maxVersion = it
                        }
                    }
                } else {
                    log(
                        "request failed, errorCode is ${checkUpdateConfig.errorCode}. please check network , request params or server response",
                        "Request")
                    // Any non-200 code marks all requested codes failed and leaves maxVersion and
                    // retryType untouched.
                    markRequestFailed(requestUpdateList)
                }
            }
        } catch (t: Exception) {
            // Any exception thrown while requesting or handling the response is logged and passed
            // to iLogic; nothing is retried here.
            log("checkUpdateRequest failed, reason is $t", "Request")
            iLogic.log(t.message ?: "", t)
        }
    }

    /**
     * Handles the config items of the update response.
     * @return true if all files download success
     */
    private fun handleConfigItems(context: Context, allConfigItems: List<UpdateConfigItem>): Boolean {
        // Starts true and is ANDed with each download result. The non-short-circuit and keeps
        // later downloads running after one fails. Items that are cached, deleted, illegal or
        // disabled leave it unchanged.
        var downloadSuccess = true
        allConfigItems.forEach {
            // A missing version is treated as 0, the disabled case.
            val checkUpdateVersion = it.version ?: 0
            val localVersion = queryLocalVersion(it.configCode!!)

            if (checkUpdateVersion > 0) { //normal config, up-to-date config will be notified
                // Example with server version 5: local 5 reports -5; local 7 reports -8 for a type
                // 3 item and -5 for other types; local 3 goes on to download.
                if (localVersion == checkUpdateVersion) {
                    //local version equals the request version
                    notifyAlreadyCached(it)
                    return@forEach
                } else if (localVersion > checkUpdateVersion) {
                    if (it.type == 3) {
                        notifyDeleteDisabled(it, localVersion)
                    } else {
                        notifyAlreadyCached(it)
                    }
                    return@forEach
                }
                log("start download ConfigItem: $it", "Load")
                stateListener.writeDebug(it.type!!, it.configCode!!, checkUpdateVersion)
                // Recorded before the download so the key stays listed while it runs.
                synchronized(lock) { downloadingKeys.add(it.configCode!!) }
                downloadSuccess = downloadSuccess and downloadConfigItem(context, it)
            } else if (checkUpdateVersion == -1) { //file deleted, disabled config will be notified
                if (it.type != 3) {
                    val configCode = it.configCode!!
                    val file = File(
                        dirConfig.filePath(configCode, queryLocalVersion(configCode), it.type!!))
                    if (file.exists()) {
                        dirConfig.deleteConfigFile(configCode, it.type!!, file)
                        log("start delete local ConfigItem: $file", "Clean")
                    } else {
                        log("unavailable module was found $configCode", "Clean")
                    }
                    stateListener.write(it.type!!, it.configCode!!, checkUpdateVersion, file.path)
                } else {
                    notifyDeleteDisabled(it, localVersion)
                }
            } else if (checkUpdateVersion == -2) { //illegal product id or config code
                // -2 is an unknown product id or config code.
                notifyIllegalConfig(it.configCode!!, it.type)
            } else if (checkUpdateVersion == 0) { //config disabled
                val message = "后台已停用配置，配置项code [${it.configCode!!}]，请检查对应配置项是否正确！！"
                logger.error("DataSource", message)
                stateListener.writeError(
                    it.type ?: 0, it.configCode!!,
                    -3, IllegalArgumentException(message))
            }
        }
        return downloadSuccess
    }

    /**
     * Download the update task, return true when the download is success.
     * Extract and write into database/localfile depend on config type.
     * @return true if download success
     */
    private fun downloadConfigItem(context: Context, updateItem: UpdateConfigItem): Boolean {
        // The network is read once up front and used only for the Wi-Fi gate.
        val currentNetWork = NetworkStateUtil.getNetworkType(context)
        // taskStat collects this download's steps and errors, and its isSuccess, not the download
        // result alone, decides the return value.
        val taskStat = iLogic.resolveConfig(updateItem)
        var success = false
        log("download_under_wifi state :  ${updateItem.networkType}", "download_under_wifi")
        if (updateItem.networkType != null) {
            // A Wi-Fi-only item (type 1) off WIFI is not downloaded: the rejection records retry
            // type 1 and step -12. Any other networkType downloads on any network.
            if (updateItem.networkType == 1 && "WIFI" != currentNetWork) {
                wifiRetryTypes.add(1)
                taskStat.taskStep = -12
                val message = "current device network type [$currentNetWork] and download configCode：${updateItem.configCode} " +
                    "network type [WIFI] not match ,please check device network"
                stateListener.writeError(updateItem.type!!, updateItem.configCode!!, taskStat.taskStep, IllegalStateException(message))
                // This early return comes before the try, so the finally block's failure report
                // and event are not sent for a Wi-Fi rejection.
                return success
            }
        }

        // Downloads, then unpacks by type: 1 into the database directory, 2 into files, 3 as a
        // plugin. Any other type is only logged, and so is an invalid download; the result still
        // comes from taskStat.
        try {
            //download...
            val downloadResult = NetSourceDownCloudTask(dirConfig, httpClient, taskStat, updateItem, signatureKey, 30000).execute()

            if (downloadResult.isDataValid) {
                log("network unzip NetConfigItem[${downloadResult.updateConfig?.configId}] and copy to dir: ${downloadResult.tempConfigFile}", "Down")
                //start to extract and write file.
                when (updateItem.type) {
                    1 -> {
                        log("network unzip ConfigItem[${downloadResult.updateConfig?.configId}] and copy to database dir: ${downloadResult}.tempConfigFile", "Down")
                        DatabaseHandleCloudTask(dirConfig, downloadResult, taskStat).processDatabase()
                    }

                    2 -> {
                        log("network unzip ConfigItem[${downloadResult.updateConfig?.configId}] and copy to file dir: ${downloadResult}.tempConfigFile", "Down")
                        FileHandleCloudTask(dirConfig, downloadResult, taskStat).decompressToPath()
                    }

                    3 -> {
                        log("network unzip ConfigItem[${downloadResult.updateConfig?.configId}] and copy to ZIPFile dir: ${downloadResult}.tempConfigFile", "Down")
                        CloudPluginFileTask(dirConfig, downloadResult, taskStat).loadPluginManifest()
                    }

                    else -> {
                        log("Exception unzip ConfigItem[${downloadResult.updateConfig?.configId}] and copy to Error dir: ${downloadResult}.tempConfigFile", "Down")
                    }
                }
            } else {
                log("network ConfigItem[${downloadResult.updateConfig?.configId}] ${downloadResult}.tempConfigFile taskName:NetSourceDownCloudTask checkFileFailed", "Down")
            }
            success = taskStat.isSuccess()
        } catch (t: Throwable) {
            // Any throwable, including one from the unpack tasks, is recorded in taskStat instead
            // of propagating.
            taskStat.recordError(t)
        } finally {
            // Runs after success, failure or exception. Failures are reported through
            // reportDownloadFailure, and a report map, when taskStat builds one, is sent as an
            // event.
            if (!taskStat.isSuccess()) {
                reportDownloadFailure(context, updateItem, taskStat)
            }
            taskStat.buildReportMap(context)?.also {
                iLogic.onEvent(context, "10010", "10011", it)
            }
        }
        return success
    }

    //region report / notify config status
    private fun reportDownloadFailure(context: Context, updateItem: UpdateConfigItem, taskStat: TaskStat) {
        // Reports the step at which taskStat stopped, together with its error message.
        stateListener.writeError(updateItem.type!!, updateItem.configCode!!, taskStat.taskStep,
            IllegalStateException("exception throw when download target configItem.." + updateItem.configCode + ", message-> " + taskStat.errorMessage))
        val currentNetWork = NetworkStateUtil.getNetworkType(context)
        log("cloudConfig:[" + updateItem.configCode!! + "].... 下载失败了,当前网络状态：" + currentNetWork, "CloudConfig")
        // Adds 0 when the network is UNKNOWN and 1 when a Wi-Fi-only item failed even on WIFI;
        // checkUpdate turns any 1 into retryType 1.
        if (currentNetWork == "UNKNOWN") {
            wifiRetryTypes.add(0)
        }
        if (currentNetWork == "WIFI" && updateItem.networkType != null) {
            val networkType = updateItem.networkType
            if (networkType != null && networkType == 1) {
                wifiRetryTypes.add(1)
            }
        }
    }

    private fun notifyIllegalConfig(configCode: String, type: Int?) {
        val message = "非法的产品id 或 配置项code [$configCode]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", message)
        // Marks the code useless in NetworkGate before reporting status -2.
        NetworkGate.instance.markUseless(configCode)
        stateListener.writeError(type ?: 0, configCode, -2, IllegalArgumentException(message))
    }

    private fun markRequestFailed(list: List<CheckUpdateConfigItem>) {
        // Refreshes the check time and reports -101 for every requested code, always with type 0.
        dirConfig.updateRecord.lastCheckTime = System.currentTimeMillis().toString()
        list.forEach {
            val configCode = it.configCode!!
            stateListener.writeError(0, configCode, -101, IllegalStateException("request configs failed when checking update.."))
        }
    }

    private fun notifyAlreadyCached(it: UpdateConfigItem) {
        log("local configItem has already cached $it", "Load")
        // -5 means the local copy already matches or exceeds the server version.
        stateListener.writeError(it.type!!, it.configCode!!, -5, IllegalArgumentException("配置项已存在。"))
    }

    private fun notifyDeleteDisabled(it: UpdateConfigItem, localVersion: Int) {
        val configCode = it.configCode!!
        val message = "后台已删除停用配置，配置项code [$configCode]，配置项Version [${localVersion}]，请检查对应配置项是否正确！！"
        // -8 means the server deleted or disabled this item; the message includes the local
        // version.
        stateListener.writeError(it.type!!, it.configCode!!, -8, IllegalArgumentException(message))
    }
    //endregion

    /**
     * Removes the config id from the list of configs being downloaded.
     */
    fun onDownloadComplete(configId: String, configVersion: Int, configType: Int) {
        // Only configId is used, and version and type are ignored. remove drops one occurrence, so
        // a key added twice stays listed once.
        synchronized(lock) {
            if (configId in downloadingKeys)
                downloadingKeys.remove(configId)
        }
    }

    private fun queryLocalVersion(configCode: String): Int {
        return dirConfig.getLocalVersion(configCode)
    }

    private fun log(msg: Any?, sub: String = "DataSourceManager") {
        // Writes at debug level, tagged with sub, or with the class name by default.
        logger.debug(sub, msg.toString())
    }

    private fun checkResponseMatch(requestUpdateList: List<CheckUpdateConfigItem>, checkUpdateConfig: CheckUpdateConfigResponse): Boolean {
        val responseConfigCodes = mutableListOf<String>()

        // An absent or empty item list passes, so checkUpdate still checks errorCode and reaches
        // its empty-list branch.
        if (!checkUpdateConfig.itemList.isNullOrEmpty()) {
            checkUpdateConfig.itemList!!.forEach {
                responseConfigCodes.add(it.configCode!!)
            }
            // Each requested code must appear in the response, while extra response codes are
            // allowed. Example: request [a, b] with response [a] reports -11 for b and returns
            // false.
            requestUpdateList.forEach {
                if (it.configCode !in responseConfigCodes) {
                    stateListener.writeError(0, it.configCode!!, -11,
                        IllegalStateException("response config_code:" + responseConfigCodes + " no match request config_code:" + it.configCode + ", response data:" + checkUpdateConfig.itemList))
                    return false
                }
            }
        }
        return true
    }
}
