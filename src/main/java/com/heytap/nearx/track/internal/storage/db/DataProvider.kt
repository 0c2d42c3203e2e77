/*
 * Lets other processes run track database work through content URIs. query picks a cursor builder
 * from the first path segment, copies rows from the module's store into a CursorWindow and wraps
 * it in a cursor with fixed column names. update reads <moduleId>/<action> from the path, unpacks
 * ContentValues and calls the module's TrackDatabaseStore. Results go back not through return
 * values but through sendChangeNotification, which encodes module, action, callbackID and the
 * Base64 result into a notifyChange URI. Removals, try-count updates and close run as tasks on
 * taskQueue; the other actions run on the calling thread.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.net.Uri
import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.TrackManager
import com.heytap.nearx.track.internal.base.DataCleaner
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.device.Base64Helper
import com.heytap.nearx.track.internal.device.DataConverter
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.util.printLogForAnalysis

/**
 * Serves track database operations requested by other processes through content URIs.
 */
internal class DataProvider : ContentProvider() {
    /**
     * Holds the queued remove, try-count and close requests; each task calls notifyFinished at the
     * end of its run.
     */
    private val taskQueue = TaskQueue()
    override fun onCreate(): Boolean {
        val context: Context? = context
        // If the tracker is not initialized in this process, GlobalConfig.application is filled
        // from the provider context, which sendChangeNotification later needs for its content
        // resolver.
        if (!TrackManager.initialized && context != null) {
            val application = context.applicationContext as Application
            GlobalConfig.application = application

        }
        // Reports the provider as loaded even when no context was available.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        "DataProvider  query   Uri is $uri".printLogForAnalysis("ProcessData")
        var cursor: Cursor? = null
        // Segment 0 names the query; any other name leaves cursor null. The event query reads
        // module id, start id, count and bean class name from segments 1 to 4.
        val requestPath = uri.pathSegments
        when (requestPath[0]) {
            "queryTrackMetaBeanList" -> {
                cursor = buildEventCursor(requestPath)
            }
            "takeoutAccountToUpload" -> {
                cursor = buildAccountCursor(requestPath)
            }
        }
        return cursor
    }

    /**
     * Inserts are not handled here; writes arrive through update actions instead.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, where: String?, selectionArgs: Array<String>?): Int {
        "DataProvider  update   Uri is $uri and value is $values ".printLogForAnalysis("ProcessData")
        // The path must hold at least two segments, and moduleId must later parse as a Long in
        // getStorage.
        val requestPath = uri.pathSegments
        val moduleId = requestPath[0]
        val action = requestPath[1]
        // Without values nothing is dispatched and 0 is returned.
        if (values == null) return 0
        when (action) {
            "startUpload" -> {
                startUpload(moduleId, values)
            }
            "updateUploadtryCount" -> {
                updateUploadTryCount(moduleId, values)
            }
            "insertTrackMetaBeanList" -> {
                insertTrackMetaBeanList(moduleId, values)
            }
            "removeTrackMetaBeanList" -> {
                removeTrackMetaBeanList(moduleId, values)
            }
            "insertOrUpdateAccount" -> {
                insertOrUpdateAccount(moduleId, values)
            }
            "clearOverdueData" -> {
                clearOverdueData(moduleId, values)
            }
            "clearOverdueNotCoreData" -> {
                clearOverdueNotCoreData(moduleId, values)
            }
            "close" -> {
                close(moduleId)
            }
        }
        // Always 0; the real result of each action is delivered by sendChangeNotification.
        return 0
    }

    /**
     * Deletion is done through the removeTrackMetaBeanList update action, not here.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    private fun startUpload(moduleId: String, values: ContentValues) {
        val isContainRealtime = values.getAsBoolean("isContainRealtime")
        val trackNum = values.getAsInteger("TrackNum")
        val module = ModuleTracker.forModuleId(moduleId.toLong())
        "Not main process need upload  moduleID $moduleId trackNum $trackNum  isContainRealtime  $isContainRealtime  ".printLogForAnalysis("RealTimeDataReceiver")

        // If the module decides trackNum events warrant an upload, overdue data is checked first
        // and then the module flushes; otherwise only realtime data triggers an immediate realtime
        // upload for just this module.
        if (module.shouldUpload(trackNum)) {
            DataCleaner.checkOverdueData()
            module.flush()
        } else if (isContainRealtime) {
            "moduleId=[$moduleId], realTimeData, upload soon inMainProcess".printLogForAnalysis("RealTimeDataReceiver")
            TrackUploadManager.uploadRealtimeModules(listOf(moduleId.toLong()))
        }

    }

    private fun insertOrUpdateAccount(moduleId: String, values: ContentValues) {
        val db = getStorage(moduleId)
        // The values are turned into account data and merged into the module's store; no
        // notification is sent for this action.
        db.mergeAccountData(DataConverter.toAccountData(values))
    }

    private fun clearOverdueData(moduleId: String, values: ContentValues) {
        val db = getStorage(moduleId)
        // Both times are passed unchanged to the store, and the deleted count is reported back
        // right away.
        val overdueTime = values.getAsLong("overdueTime")
        val ntpTime = values.getAsLong("ntpTime")
        val deletedCount = db.deleteExpiredCoreEvents(overdueTime, ntpTime)
        sendChangeNotification(moduleId, values, "Int", deletedCount, "clearOverdueData")
    }

    private fun insertTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // Values carry a "size" entry plus that many entries keyed "0", "1", ...; each is parsed
        // into an EventData, and entries that parse to null are skipped. Example: size "2" reads
        // keys "0" and "1".
        val mDatasStr = values.getAsString("size")
        val mDatasSize = Integer.parseInt(mDatasStr)
        val mDatas = ArrayList<EventData>()
        for (i in 0 until mDatasSize) {
            val key = i.toString()
            val mDataStr = values.getAsString(key)
            val mData = DataConverter.parseBean(mDataStr) as EventData?
            if (mData != null) {
                mDatas.add(mData)
            }
        }
        // Runs on the calling thread rather than taskQueue; the count from the store's callback is
        // reported under the insert action name.
        getStorage(moduleId).insertBeans(mDatas) { result ->
            sendChangeNotification(moduleId, values, "Int", result, "insertTrackMetaBeanList")
        }
    }

    private fun removeTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // Parsing and deletion happen inside a queued task, so update returns 0 before the removal
        // runs and the caller learns the count only from the notification.
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                val mDatasStr = values.getAsString("size")
                val mDatasSize = Integer.parseInt(mDatasStr)
                val mDatas = ArrayList<EventData>()
                for (i in 0 until mDatasSize) {
                    val key = i.toString()
                    val mDataStr = values.getAsString(key)
                    val mData = DataConverter.parseBean(mDataStr) as EventData?
                    if (mData != null) {
                        mDatas.add(mData)
                    }
                }
                // Uses the same size-plus-indexed-keys layout as insertTrackMetaBeanList.
                getStorage(moduleId).deleteBeans(mDatas) { result ->
                    sendChangeNotification(moduleId, values, "Int", result, "removeTrackMetaBeanList")
                }
                // Marks the task done once deleteBeans has been called.
                notifyFinished()

            }

        })
    }


    private fun updateUploadTryCount(moduleId: String, values: ContentValues) {
        // Queued like removals; the notification uses the action spelling "updateUploadtryCount",
        // which matches the update dispatch.
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                val mDatasStr = values.getAsString("size")
                val mDatasSize = Integer.parseInt(mDatasStr)
                val mDatas = ArrayList<EventData>()
                for (i in 0 until mDatasSize) {
                    val key = i.toString()
                    val mDataStr = values.getAsString(key)
                    val mData = DataConverter.parseBean(mDataStr) as EventData?
                    if (mData != null) {
                        mDatas.add(mData)
                    }
                }
                getStorage(moduleId).updateUploadTryCount(mDatas) { result ->
                    sendChangeNotification(moduleId, values, "Int", result, "updateUploadtryCount")
                }
                notifyFinished()
            }

        })
    }

    private fun clearOverdueNotCoreData(moduleId: String, values: ContentValues) {
        val db = getStorage(moduleId)
        val overdueTime = values.getAsLong("overdueTime")
        val ntpTime = values.getAsLong("ntpTime")
        // Same flow as clearOverdueData but deletes non-core events.
        val deletedCount = db.deleteExpiredNotCoreEvents(overdueTime, ntpTime)
        sendChangeNotification(moduleId, values, "Int", deletedCount, "clearOverdueNotCoreData")
    }

    /**
     * Synchronized so callers on different threads and queue tasks fetch or create the per-module
     * store one at a time; the name is the module id as a decimal string.
     */
    @Synchronized
    private fun getStorage(databaseName: String): TrackDatabaseStore {
        return TrackDbManager.instance.getOrCreateProcessDb(databaseName.toLong())
    }

    /**
     * Closing goes through taskQueue like removals and try-count updates.
     */
    private fun close(moduleId: String) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                getStorage(moduleId).close()
                notifyFinished()
            }

        })
    }

    /**
     * Notifies the calling process of an operation's result through the ContentResolver
     */
    private fun sendChangeNotification(
        moduleId: String,
        data: ContentValues,
        type: String?,
        result: Any?,
        action: String
    ) {
        // If no resolver is available, the result is dropped silently.
        val resolver: ContentResolver? = GlobalConfig.application.contentResolver
        if (resolver != null) {
            // Builds <DataProviderURI>/<moduleId>/<action>/<callbackID>/<type>/<Base64 result>.
            // Example: module 100, insertTrackMetaBeanList, callbackID "7", type "Int", result 3
            // gives .../100/insertTrackMetaBeanList/7/Int/ followed by the Base64 form of "3".
            val builder: StringBuilder = StringBuilder().append(TrackProviderConfig.DataProviderURI)
                    .append('/')
                    .append(moduleId)
                    .append('/')
                    .append(action)
                    .append('/')
                    .append(data.getAsString("callbackID"))
                    .append('/')
                    .append(type ?: "unknown")
                    .append('/')
            // A null result is sent as the text "unknown" before encoding.
            val string = result?.toString() ?: "unknown"
            resolver.notifyChange(Uri.parse(builder.append(Base64Helper.base64Encode(string)).toString()), null)
        }

    }

    private fun buildAccountCursor(requestPath: List<String>): Cursor? {
        // Segment 1 is the module id; the Int from segment 3 is passed first and the Long from
        // segment 2 second.
        val processDatabase = getStorage(requestPath[1])
        val result = processDatabase.getExpiredAccountData(
            Integer.parseInt(requestPath[3]),
            java.lang.Long.parseLong(requestPath[2])
        ) ?: return null
        val cursor = CursorWindow("TrackAccountData")
        // Column order here must stay in step with AccountCursor.getColumnNames, which readers use
        // to find fields by name.
        cursor.setNumColumns(7)
        (0 until result.size).forEach {
            // The row must be allocated before the puts, and row index equals list index.
            cursor.allocRow()
            val data = result[it]
            cursor.putLong(data._id, it, 0)
            cursor.putLong(data.startTime, it, 1)
            cursor.putLong(data.endTime, it, 2)
            cursor.putLong(data.postCount, it, 3)
            cursor.putLong(data.successRequestCount, it, 4)
            cursor.putLong(data.failRequestCount, it, 5)
            cursor.putString(data.failRequestReason, it, 6)
        }
        return AccountCursor(cursor)
    }

    private fun buildEventCursor(requestPath: List<String>): Cursor? {
        var proxyClazz: Class<out ITrackMetaBean>? = null
        try {
            // The bean class is loaded by name from segment 4; if loading fails, proxyClazz stays
            // null and no cursor is returned.
            proxyClazz = Class.forName(requestPath[4]) as Class<out ITrackMetaBean>
        } catch (e: Exception) {
            // unknown bean class: no cursor is returned
        }

        if (proxyClazz != null) {
            val result = getStorage(requestPath[1])
                    .queryBeansFromId(requestPath[2].toLong(), Integer.parseInt(requestPath[3]), proxyClazz)
                    ?: return null
            val cursor = CursorWindow("TrackAccountData")
            // Twelve columns whose order must match EventCursor.getColumnNames.
            cursor.setNumColumns(12)
            (0 until result.size).forEach {
                cursor.allocRow()
                val data = result[it] as EventData
                cursor.putLong(data._id, it, 0)
                cursor.putString(data.eventType, it, 1)
                cursor.putString(data.eventId, it, 2)
                cursor.putLong(data.eventTime, it, 3)
                cursor.putLong(data.eventCount, it, 4)
                cursor.putString(data.appVersion, it, 5)
                cursor.putString(data.access, it, 6)
                cursor.putString(data.sequenceId, it, 7)
                cursor.putLong(data.uploadTryCount, it, 8)
                cursor.putString(data.sessionId, it, 9)
                cursor.putString(data.eventInfo, it, 10)
                cursor.putString(data.eventExtField, it, 11)
            }
            return EventCursor(cursor)
        }
        return null
    }

    /**
     * Wraps a window that is already filled; its row count is the window's row count, and its
     * names map onto columns 0 to 6 by position.
     */
    internal class AccountCursor(cursor: CursorWindow) : AbstractWindowedCursor() {
        init {
            window = cursor
        }

        override fun getCount(): Int {
            return window.numRows
        }

        override fun getColumnNames(): Array<String> = arrayOf("_id", "startTime", "endTime", "postCount", "successRequestCount", "failRequestCount", "failRequestReason")
    }

    /**
     * Same wrapping for event rows, with names mapping onto columns 0 to 11 by position.
     */
    internal class EventCursor(cursor: CursorWindow) : AbstractWindowedCursor() {
        init {
            window = cursor
        }

        override fun getCount(): Int = window.numRows

        override fun getColumnNames(): Array<String> = arrayOf("_id", "eventType", "eventId", "eventTime", "eventCount", "appVersion", "access", "sequenceId", "uploadTryCount", "sessionId", "eventInfo", "eventExtField")
    }
}
