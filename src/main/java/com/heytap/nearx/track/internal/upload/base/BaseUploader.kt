/*
 * Uploads one module's stored events of type T in batches and keeps per-interval upload
 * statistics. run picks the destination (the module's own URL, otherwise a host from cloud
 * config), then tryUpload repeats through async callbacks: read up to UPLOAD_SIZE rows, get upload
 * approval, build a head/body JSON batch, send it, delete or mark the rows, and record the
 * outcome. Each branch that stops the loop calls notifyFinished. Only the final, partial batch
 * also triggers uploadAccountData, which lastRecordTime throttles.
 */
package com.heytap.nearx.track.internal.upload.base

import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.event.EventBuilder
import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.device.ProcessUtil
import com.heytap.nearx.track.internal.device.TrackParseUtil
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.network.RequestHelper
import com.heytap.nearx.track.internal.util.isNetAllowed
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import com.heytap.nearx.track.internal.util.stackMsg
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

/**
 * UploadTask 只会处理上传逻辑
 *
 */
internal abstract class BaseUploader<T>(val moduleId: Long) : TaskQueue.QueueTask() where T : EventData {
    companion object {
        /**
         * Batch size for each DB read; a batch of exactly this many rows is taken as a sign that
         * more may remain, so another round starts.
         */
        private const val UPLOAD_SIZE: Int = 100
        private const val TAG = "UploadTask"
        private const val UPLOAD_TAG = "TrackUpload"
        private const val ACCOUNT_TAG = "TrackAccount"
        /**
         * Minimum gap of 300000 ms (five minutes) between two account-data queries from one
         * uploader object.
         */
        private const val ACCOUNT_PERIOD: Long = 300000
    }

    /**
     * Paging cursor for DB reads, set to one past the last row id of each approved batch; failed
     * rows stay in the DB but are not re-sent within the same pass.
     */
    private var nextRecordId: Long = 0
    /**
     * Time of the last account-data query; it starts at 0, so the first call always passes the
     * throttle.
     */
    private var lastRecordTime: Long = 0
    /**
     * Module-specific upload URL; when it is null or empty, the cloud-config host is used instead.
     */
    private var uploadUrl: String? = null
    /**
     * Every branch of run that reaches tryUpload sets this first, so it is initialized before any
     * read; it is empty when uploadUrl is used.
     */
    private lateinit var uploadHost: String

    /**
     * Entity type read from the DB and named in logs; each subclass supplies its own.
     */
    abstract val beanClass: Class<T>

    protected val application = GlobalConfig.application
    private val trackModule = ModuleTracker.forModuleId(moduleId)

    override fun run() {
        //读取local url 配置
        trackModule.fetchModuleConfig { moduleConfig ->
            uploadUrl = moduleConfig?.url
            if (uploadUrl.isNullOrEmpty()) {
                //读取Sdk云控域名配置
                SDKConfigService.instance.fetchUploadHost(object : TimeoutTask<String>() {
                    override fun call(data: String?) {
                        val configHost = data
                        if (configHost.isNullOrEmpty()) {
                            trackLogger.warn(TAG, "The host is $configHost, not upload")
                            notifyFinished()
                        } else {
                            uploadHost = configHost
                            tryUpload()
                        }
                    }
                })
            } else {
                uploadHost = ""
                tryUpload()
            }
        }
    }

    /**
     * Whether network policy is allowed in current scene.
     */
    open fun canUpload(): Boolean {
        // Base policy only; subclasses add Wi-Fi or network-availability checks on top of it.
        return isNetAllowed()
    }

    private fun tryUpload() {
        // Uploads run only in the main process; in any other process, or when policy forbids it,
        // the task ends without touching the DB.
        if (!canUpload() || !ProcessUtil.isMainProcess) {
            "isCanUpload  =  ${canUpload()}  and  isMainProcess  ${ProcessUtil.isMainProcess}".printLogForAnalysis(
                UPLOAD_TAG
            )
            notifyFinished()
            return
        }


        /**
         * 分批进行上传,每次从 DB 中取 100 条上传，直到所有的数据被上传完才调用 notifyFinished
         */

        val configDbByKey = TrackDbManager.instance.getConfigDbByKey(moduleId)
        configDbByKey
            .queryBeansAsync(nextRecordId, UPLOAD_SIZE, beanClass) { list ->
                if (list.isNullOrEmpty()) {
                    notifyFinished()
                    return@queryBeansAsync
                }
                ModuleTracker.forModuleId(moduleId).healthChecker
                    .applyForUpload(list.size, uploadHost) { isLicenseValid ->
                        if (isLicenseValid) {
                            // Advanced before sending, so the next round continues past this batch
                            // whether or not the send succeeds.
                            nextRecordId = list.last()._id + 1
                            //加载head属性
                            TrackParseUtil.loadHeadProperties(moduleId) { headJson ->
                                val bodyArray = JSONArray()
                                for (batchBean in list) {//加载Body属性
                                    bodyArray.put(JSONObject().also { TrackParseUtil.fillJsonFromAnnotations(batchBean, it) })
                                }
                                val batch = JSONObject().apply {
                                    put("head", headJson)
                                    put("body", bodyArray)
                                }
                                val stat = RequestHelper.sendStat(
                                    uploadUrl,
                                    uploadHost,
                                    moduleId,
                                    batch.toString()
                                )
                                val result = stat.body.let { String(it, Charsets.UTF_8) }
                                val message =
                                    "code=[${stat.code}], msg=[${stat.message}], body=[$result], uploadUrl = [$uploadUrl], uploadHost = [$uploadHost]"
                                val isSuccess = try {
                                    // Success needs a successful transport status and a JSON body
                                    // whose code field is 200; a parse error is caught and counts
                                    // as failure.
                                    stat.isSuccess && result != null && JsonWrapper.parse(result).getInt("code") == 200
                                } catch (e: Exception) {
                                    trackLogger.warn(TAG, e.stackMsg())
                                    false
                                }
                                "moduleId=[$moduleId], dataType=[${beanClass.simpleName}], size=[${list.size}], result=[$isSuccess], $message, data=[$batch]]".printLogForAnalysis(
                                    UPLOAD_TAG
                                )

                                // Runs after the DB step finishes. With 100 rows, another round
                                // reads on from nextRecordId. With fewer, such as 37, the queue is
                                // drained, so the task finishes and account data is flushed.
                                val batchHandleTask: (Int) -> Unit = {
                                    if (list.size >= UPLOAD_SIZE) {
                                        tryUpload()
                                    } else {
                                        notifyFinished()
                                        uploadAccountData()
                                    }
                                }

                                val dbHandler = TrackDbManager.instance.getConfigDbByKey(moduleId)
                                if (isSuccess) {
                                    dbHandler.deleteBeans(list, batchHandleTask)
                                } else {
                                    // Failed rows stay stored with a raised retry count for a
                                    // later pass.
                                    dbHandler.updateUploadTryCount(list, batchHandleTask)
                                }
                                // Statistics use the head's $postTime, not the current clock, to
                                // pick the interval.
                                saveAccountData(
                                    isSuccess,
                                    headJson.getLong("\$postTime"),
                                    list.size,
                                    if (isSuccess) "" else message
                                )
                            }
                        } else {
                            notifyFinished()
                        }
                    }
            }
    }

    private fun computeAccountInterval(timeStamp: Long): LongArray {
        // Truncates the timestamp to the start of its UTC day.
        val beginUTC = timeStamp / (24 * 3600 * 1000) * (24 * 3600 * 1000)
        // Moves to where that day begins in local standard time (rawOffset ignores daylight
        // saving); for example, UTC+8 gives beginUTC minus 8 h.
        val beginLocalTime = beginUTC - TimeZone.getDefault().rawOffset
        val duration = SDKConfigService.instance.accountIntervalTime
        // Floors the timestamp to a multiple of duration counted from that local start. With a
        // duration of 1 h and UTC+8, 05:30 UTC is 13.5 h past the local start, so begin is 05:00
        // UTC and end is 06:00 UTC. The duration must be non-zero.
        val begin = beginLocalTime + (timeStamp - beginLocalTime) / duration * duration
        val end = begin + duration
        return longArrayOf(begin, end)
    }

    private fun saveAccountData(
        isSuccess: Boolean,
        timeStamp: Long,
        size: Int,
        details: String?
    ) {
        val (begin, end) = computeAccountInterval(timeStamp)
        // Each batch adds one record. On success it carries size events and one success; on
        // failure it carries zero events, one failure and the response message. The record (id 0)
        // is passed to mergeAccountData.
        val record = TrackAccountData(
            0,
            begin,
            end,
            if (isSuccess) size.toLong() else 0,
            if (isSuccess) 1L else 0,
            if (isSuccess) 0L else 1,
            details
        )
        "save: moduleId=[${moduleId}], classType=[${beanClass.simpleName}], data=[${record}]".printLogForAnalysis(
            ACCOUNT_TAG
        )
        TrackDbManager.instance.getConfigDbByKey(moduleId).mergeAccountData(record)
    }

    private fun uploadAccountData() {
        val currentTime = System.currentTimeMillis()
        // Because of abs, a clock moved backwards by more than five minutes also allows a new
        // query.
        if (Math.abs(currentTime - lastRecordTime) < ACCOUNT_PERIOD) return
        lastRecordTime = currentTime
        TrackDbManager.instance
            .getConfigDbByKey(moduleId)
            .queryExpiredAccountDataAsync(100) { list ->
                if (list != null) {
                    "record: moduleId=[${moduleId}], classType=[${beanClass.simpleName}], data=[${list}]".printLogForAnalysis(
                        ACCOUNT_TAG
                    )
                    // Each expired record (at most 100 per query) is reported as a tracking event
                    // of this same module.
                    list.forEach { record ->
                        EventBuilder("01_0000", "01_0000_02")
                            .applyTarget(record)
                            .submit(ModuleTracker.forModuleId(moduleId))
                    }
                }
            }
    }

}
