/*
 * Sends event-table and account-table operations to a content provider and hands results back to
 * the caller's callbacks. Most operations run as tasks on one TaskQueue. Writes go out as
 * ContentResolver.update calls carrying a callback id from CallbackRegistry. Replies come back as
 * change notifications that the registered ContentObserver decodes to find and invoke the matching
 * callback. Queries put their parameters in the URI path and rebuild beans from cursor columns by
 * position.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.ntp.NtpHelper
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.task.TaskQueue.QueueTask
import com.heytap.nearx.track.internal.device.Base64Helper
import com.heytap.nearx.track.internal.device.DataConverter
import com.heytap.nearx.track.internal.device.ProcessUtil
import com.heytap.nearx.track.internal.device.TrackParseUtil
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.api.ProcessConfigDbIo
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import org.json.JSONObject

/**
 * Serves one module: moduleId is written into every request URI, in the path before the method
 * name for updates and after it for queries.
 */
class TrackDataDbProcessIOProxy(val moduleId: Long) : ProcessConfigDbIo {
    private val contentResolver: ContentResolver
    private val taskQueue = TaskQueue()

    /**
     * Maps integer ids to pending callbacks. Write methods register a callback with addConsumer,
     * send the id as "callbackID", and the observer removes it by that id when the reply arrives.
     */
    private val callbackInvokeManager by lazy {
        CallbackRegistry()
    }

    private val contentObserver by lazy {
        // The Handler on the main looper makes onChange run on the main thread. Decoding and
        // invoking are pushed onto taskQueue so they stay in order with the outgoing requests.
        object : ContentObserver(Handler(GlobalConfig.application.mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                (
                    "TrackDataDbIO  onChange  isMainProcess :" + ProcessUtil.isMainProcess + " and uri is " + uri + " "
                ).printLogForAnalysis("ProcessData")
                if (uri != null) {
                    // path segments: [2] callback id, [3] result type, [4] Base64-encoded result
                    val split = uri.pathSegments
                    // The callback id must be a number in the third path segment, or toInt throws
                    // inside onChange. A path with fewer than five segments fails on one of the
                    // index lookups.
                    val callbackId = split[2].toInt()
                    taskQueue.enqueue(object : QueueTask() {
                        override fun run() {
                            val callbackDataResult = Base64Helper.base64Decode(split[4])
                            val type = split[3]
                            when (type) {
                                "Int" -> {
                                    // An empty or "unknown" result becomes null, and null is
                                    // passed on as 0. So "5" gives 5, "unknown" gives 0, and a
                                    // caller cannot tell a missing result from zero. Any other
                                    // non-numeric text throws NumberFormatException.
                                    val result = if (TextUtils.isEmpty(callbackDataResult) || callbackDataResult == "unknown") {
                                        null
                                    } else {
                                        (callbackDataResult).toInt()
                                    }
                                    callbackInvokeManager.removeConsumer<Int>(callbackId)?.invoke(result ?: 0)
                                }
                                else -> {
                                    // Any type other than "Int" is treated as a no-argument action
                                    // and invoked without a value.
                                    callbackInvokeManager.removeAction(callbackId)?.invoke()
                                }
                            }

                            // Reached after the callback runs so that the queue can move on to its
                            // next task.
                            notifyFinished()
                        }

                    })

                }
            }
        }
    }

    /**
     * notifyForDescendants is true, so a change on any URI beneath the data provider base reaches
     * onChange. Reading contentObserver here creates the lazy observer before the first request is
     * sent.
     */
    init {
        contentResolver = GlobalConfig.application.contentResolver
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderConfig.DataProviderURI),
            true,
            contentObserver
        )

    }

    /**
     * 事件数据表相关操作
     */
    override fun insertBeans(
        beanList: List<EventData>,
        callBack: ((Int) -> Unit)?
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                // The list is flattened into ContentValues: "size" holds the count and keys "0" to
                // "size-1" hold each bean as JSON. For example, two beans give size=2 plus keys
                // "0" and "1". The callback is registered inside the task, so its id exists before
                // update is called.
                val contentValues = ContentValues()
                val callbackId = callbackInvokeManager.addConsumer(callBack)
                contentValues.put("size", beanList.size)
                for (index in beanList.indices) {
                    contentValues.put(
                        index.toString(),
                        DataConverter.toJsonString(beanList[index])
                    )
                }
                contentValues.put("callbackID", callbackId)
                updateData(
                    moduleId.toString(),
                    "insertTrackMetaBeanList",
                    contentValues)
                notifyFinished()
            }

        })

    }

    /**
     * Uses the same encoding as insertBeans; only the provider method name
     * "removeTrackMetaBeanList" differs.
     */
    override fun deleteBeans(
        beanList: List<EventData>,
        callBack: ((Int) -> Unit)?
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                val contentValues = ContentValues()
                val callbackId =callbackInvokeManager.addConsumer(callBack)
                contentValues.put("size", beanList.size)
                for (index in beanList.indices) {
                    contentValues.put(
                        index.toString(),
                        DataConverter.toJsonString(beanList[index])
                    )
                }
                contentValues.put("callbackID",callbackId)

                updateData(moduleId.toString(), "removeTrackMetaBeanList",contentValues)
                notifyFinished()
            }


        })

    }

    /**
     * Uses the same encoding as insertBeans, sent under the method name "updateUploadtryCount".
     */
    override fun updateUploadTryCount(
        beanList: List<EventData>,
        callBack: ((Int) -> Unit)?
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                val contentValues = ContentValues()
                val callbackId = callbackInvokeManager.addConsumer(callBack)
                contentValues.put("size", beanList.size)
                for (index in beanList.indices) {
                    contentValues.put(
                        index.toString(),
                        DataConverter.toJsonString(beanList[index])
                    )
                }
                contentValues.put("callbackID", callbackId)
                updateData(moduleId.toString(), "updateUploadtryCount",contentValues)
                notifyFinished()
            }


        })

    }


    /**
     * The parameters travel in the path, so module 3, startId 100 and limit 50 give
     * DataProviderURI + "/queryTrackMetaBeanList/3/100/50/" + the class name. If the query returns
     * a null cursor, callBack is never called, but the task still finishes.
     */
    override fun <T : EventData> queryBeansAsync(
        startId: Long,
        limit: Int,
        clazz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                val prfix =
                    TrackProviderConfig.DataProviderURI + "/queryTrackMetaBeanList/$moduleId/$startId/$limit/" + clazz.name
                val query = contentResolver.query(
                    Uri.parse(prfix), null, null, null, null
                )
                (
                    "TrackDataDbIO  queryTrackMetaBeanList  isMainProcess :" + ProcessUtil.isMainProcess + " and cursor is " + query + " "
                ).printLogForAnalysis("ProcessData")

                query?.let { cursor ->
                    val trackMetaBeanList =
                        ArrayList<T>()
                    // Columns are read by position from 0 to 11, so the provider's column order
                    // must match these field names. Each row is rebuilt as JSON and parsed back
                    // into a bean.
                    while (cursor.moveToNext()) {
                        val beanJsonObject = JSONObject()
                        beanJsonObject.put("_id", cursor.getLong(0))
                        beanJsonObject.put(
                            "eventType",
                            cursor.getString(1)
                        )
                        beanJsonObject.put(
                            "eventId",
                            cursor.getString(2)
                        )
                        beanJsonObject.put(
                            "eventTime",
                            cursor.getLong(3)
                        )
                        beanJsonObject.put(
                            "eventCount",
                            cursor.getLong(4)
                        )
                        beanJsonObject.put(
                            "appVersion",
                            cursor.getString(5)
                        )
                        beanJsonObject.put(
                            "access",
                            cursor.getString(6)
                        )
                        beanJsonObject.put(
                            "sequenceId",
                            cursor.getString(7)
                        )
                        beanJsonObject.put(
                            "uploadTryCount",
                            cursor.getLong(8)
                        )
                        beanJsonObject.put(
                            "sessionId",
                            cursor.getString(9)
                        )
                        beanJsonObject.put(
                            "eventInfo",
                            cursor.getString(10)
                        )
                        beanJsonObject.put(
                            "eventExtField",
                            cursor.getString(11)
                        )
                        // TrackCoreWifiBean, TrackCoreAllNetBean and TrackRealTimeBean are each
                        // parsed as themselves. Any other requested class is parsed as
                        // TrackNotCoreBean and cast unchecked to T.
                        val trackBean = when (clazz) {

                            TrackCoreWifiBean::class.java -> {
                                TrackParseUtil.parseToInstance(
                                    beanJsonObject.toString(),
                                    TrackCoreWifiBean::class.java
                                ) as T
                            }

                            TrackCoreAllNetBean::class.java -> {
                                TrackParseUtil.parseToInstance(
                                    beanJsonObject.toString(),
                                    TrackCoreAllNetBean::class.java
                                ) as T

                            }
                            TrackRealTimeBean::class.java -> {
                                TrackParseUtil.parseToInstance(
                                    beanJsonObject.toString(),
                                    TrackRealTimeBean::class.java
                                ) as T
                            }

                            else -> {
                                TrackParseUtil.parseToInstance(
                                    beanJsonObject.toString(),
                                    TrackNotCoreBean::class.java
                                ) as T
                            }
                        }
                        trackMetaBeanList.add(trackBean)

                    }
                    // The cursor is closed before the list is handed to the callback.
                    cursor.close()
                    callBack(trackMetaBeanList)
                }
                notifyFinished()
            }


        })

    }

    override fun deleteExpiredNotCoreEventsAsync(
        overdueTime: Long,
        callBack: ((Int) -> Unit)?
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                // notifyFinished is reached only inside the time callback, so this task ends only
                // after the NTP time has arrived and the update has been sent.
                NtpHelper.getTimeAsync { ntpTime ->
                    val contentValues = ContentValues()
                    val callBackId = callbackInvokeManager.addConsumer(callBack)
                    // Both the current NTP time and overdueTime are sent as they are; no expiry
                    // cutoff is computed in this process.
                    contentValues.put("ntpTime", ntpTime)
                    contentValues.put("overdueTime", overdueTime)
                    contentValues.put("callbackID", callBackId)
                    updateData(moduleId.toString(), "clearOverdueNotCoreData",contentValues)
                    notifyFinished()
                }
            }


        })

    }

    /**
     * Follows the same flow as deleteExpiredNotCoreEventsAsync, but under the provider method
     * "clearOverdueData".
     */
    override fun deleteExpiredCoreEventsAsync(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                NtpHelper.getTimeAsync { ntpTime ->
                    val contentValues = ContentValues()
                    val callbackId = callbackInvokeManager.addConsumer(callBack)
                    contentValues.put("ntpTime", ntpTime)
                    contentValues.put("overdueTime", overdueTime)
                    contentValues.put("callbackID",callbackId)
                    updateData(moduleId.toString(), "clearOverdueData",contentValues)
                    notifyFinished()
                }
            }


        })
    }

    override fun queryExpiredAccountDataAsync(
        count: Int,
        callBack: (List<TrackAccountData>?) -> Unit
    ) {
        taskQueue.enqueue(object : QueueTask() {
            override fun run() {
                NtpHelper.getTimeAsync { ntpTime ->
                    val prfix =
                        TrackProviderConfig.DataProviderURI + "/takeoutAccountToUpload/$moduleId/${ntpTime}/$count"
                    // Any exception from the query becomes a null cursor, so callBack is skipped
                    // and only notifyFinished runs.
                    val cursor = try {
                        contentResolver.query(Uri.parse(prfix), null, null, null, null)
                    } catch (e: Exception) {
                        null
                    }
                    (
                        "TrackDataDbIO  takeoutAccountToUpload  isMainProcess :" + ProcessUtil.isMainProcess + " and cursor is " + cursor + " "
                    ).printLogForAnalysis("ProcessData")

                    cursor?.let { cors ->
                        val accountList =
                            ArrayList<TrackAccountData>()
                        while (cors.moveToNext()) {
                            // Columns 0 to 6 are passed in order to the TrackAccountData
                            // constructor. This local moduleId is the row's own value and shadows
                            // the class property.
                            val id = cors.getLong(0)
                            val moduleId = cors.getLong(1)
                            val sessionId = cors.getLong(2)
                            val startTime = cors.getLong(3)
                            val endTime = cors.getLong(4)
                            val uploadResult = cors.getLong(5)
                            val guid = cors.getString(6)
                            val bean = TrackAccountData(
                                id,
                                moduleId,
                                sessionId,
                                startTime,
                                endTime,
                                uploadResult,
                                guid
                            )
                            accountList.add(bean)
                        }
                        cors.close()
                        callBack(accountList)
                    }
                    notifyFinished()
                }
            }           })
    }

    /**
     * Runs on the caller's thread rather than through taskQueue, and registers no callback id, so
     * no reply is matched to this call.
     */
    override fun mergeAccountData(trackAccountData: TrackAccountData) {
        val contentValues = (DataConverter.toContentValues(trackAccountData))
        updateData(moduleId.toString(),"insertOrUpdateAccount",contentValues)

    }

    /**
     * Builds base/moduleId/method, so module 3 with "clearOverdueData" gives DataProviderURI +
     * "/3/clearOverdueData". The value returned by update is ignored, because results arrive only
     * through the observer.
     */
    private fun updateData(
        moduleId: String,
        method: String,contentValues: ContentValues) {
        val uriStr =
            TrackProviderConfig.DataProviderURI + "/" + moduleId + "/" + method
        contentResolver.update(Uri.parse(uriStr),contentValues,null,null)
    }

}
