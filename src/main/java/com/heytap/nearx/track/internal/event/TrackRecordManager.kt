/*
 * Stores tracked events for a module in its local database and then starts or signals an upload. A
 * single event comes in through recordTrackBean, which wraps it in a list and passes it to
 * handleTrackBeans. That method queues the work on the module's own task queue. Inside the task,
 * it loads the module config, turns each event into a level-specific EventData bean through
 * createTrackData, and inserts the beans. In the main process the insert callback either flushes
 * the module or triggers a realtime upload. In any other process it reports the insert to a
 * content provider through updateUploadState.
 */
package com.heytap.nearx.track.internal.event

import android.content.ContentValues
import android.net.Uri
import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.internal.base.DataCleaner
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.cloudctrl.DataLevel
import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.device.DeviceInfo
import com.heytap.nearx.track.internal.device.ProcessUtil
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.TrackProviderConfig
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.util.printLogForAnalysis

class TrackRecordManager private constructor() {
    /**
     * Taken from the global application once, when the singleton is created, and reused for every
     * provider update made by updateUploadState.
     */
    private val contentResolver =
            GlobalConfig.application.contentResolver

    private fun handleTrackBeans(moduleTracker: ModuleTracker, trackBeans: List<TrackEvent>) {
        val moduleId = moduleTracker.moduleId
        // The work runs inside a TimeoutTask on the module's taskQueue, so events recorded for one
        // module are handled through that queue rather than on the caller's thread.
        moduleTracker.taskQueue.enqueue(object :
                TimeoutTask<List<TrackEvent>>(trackBeans) {
            override fun call(trackBeans: List<TrackEvent>?) {
                // A null or empty list stops the task here, so no config fetch, insert or upload
                // happens.
                if (trackBeans.isNullOrEmpty()) {
                    return
                }
                // This flag is set while the beans are mapped and read later in the insert
                // callback. Mapping finishes before insertBeans is called, so the flag is complete
                // when the callback runs. For example, a batch with one CORE_DATA event and one
                // REALTIME_DATA event leaves it true.
                var hasRealTimeData = false
                moduleTracker.fetchModuleConfig { config ->
                    val trackData = trackBeans.map {
                        // The event's own eventLevel decides which bean class is created. The
                        // config may be null, and createTrackData handles that case.
                        createTrackData(it, config, it.eventLevel)
                                .apply {
                                    if (this is TrackRealTimeBean) {
                                        hasRealTimeData = true
                                    }
                                }
                    }
                            .toList()
                    "moduleId=[$moduleId], trackData=[$trackData], size=[${trackData.size}]".printLogForAnalysis("TrackRecord")

                    TrackDbManager.instance.getConfigDbByKey(moduleId)
                            .insertBeans(trackData) {
                                // Only the main process uploads directly. Other processes pass the
                                // inserted count and the realtime flag to the provider, keyed by
                                // module id, under the startUpload path.
                                if (ProcessUtil.isMainProcess) {
                                    // The callback's value, the same number sent as TrackNum
                                    // below, decides whether a normal flush is due. Before
                                    // flushing, overdue data is checked through DataCleaner.
                                    if (moduleTracker.shouldUpload(it)) {
                                        DataCleaner.checkOverdueData()
                                        moduleTracker.flush()
                                    } else {
                                        // 当前无法上传，若存在实时数据，则实时上报
                                        if (hasRealTimeData) {
                                            "moduleId=[$moduleId], realTimeData, upload soon".printLogForAnalysis("RealTimeDataReceiver")
                                            // When no flush is due, only this module's realtime
                                            // tier is uploaded, and only if the batch held a
                                            // realtime event.
                                            TrackUploadManager.uploadRealtimeModules(listOf(moduleId))
                                        }
                                    }
                                } else {
                                    updateUploadState(moduleId.toString(), "startUpload", ContentValues().apply {
                                        put("TrackNum", it)
                                        put("isContainRealtime", hasRealTimeData)
                                    })
                                }
                            }
                }
            }
        })
    }

    private fun createTrackData(trackBean: TrackEvent, config: ModuleConfig?, eventLevel: DataLevel): EventData {
        // The when has no else branch, so its four cases must cover every DataLevel. Each level
        // maps to exactly one bean type, and later uploaders pick data by that type.
        val trackData = when (eventLevel) {
            DataLevel.REALTIME_DATA -> TrackRealTimeBean()
            DataLevel.CORE_DATA -> TrackCoreAllNetBean()
            DataLevel.SUB_CORE_DATA -> TrackCoreWifiBean()
            DataLevel.NO_CORE_DATA -> TrackNotCoreBean()
        }
        return trackData.apply {
            eventType = trackBean.eventType
            eventId = trackBean.eventId
            eventTime = trackBean.eventTime
            eventCount = trackBean.eventCount
            // appVersion and access are read from the device when the bean is built, not taken
            // from the event.
            appVersion = DeviceInfo.versionCode.toString()
            access = AccessHelper.getAccess(GlobalConfig.application)
            sequenceId = trackBean.sequenceId
            // Every new bean starts with zero upload attempts.
            uploadTryCount = 0L
            sessionId = trackBean.sessionId
            eventInfo = trackBean.eventInfo
            // If the config is null or has no eventProperty, the extra field is stored as an empty
            // string rather than null.
            eventExtField = config?.eventProperty ?: ""
        }
    }


    private fun updateUploadState(moduleId: String, type: String, contentValues: ContentValues) {
        // The URI is built from the provider base, the module id and the action. For module 42 and
        // type startUpload it becomes DataProviderURI/42/startUpload. The update has no where
        // clause.
        val uri = "${TrackProviderConfig.DataProviderURI}/$moduleId/$type"
        contentResolver.update(Uri.parse(uri), contentValues, null, null)
    }

    companion object {
        /**
         * 懒加载单例
         */
        private val instance: TrackRecordManager by lazy {
            TrackRecordManager()
        }

        /**
         * 记录单条埋点数据
         */
        internal fun recordTrackBean(trackContext: ModuleTracker, trackBean: TrackEvent) {
            // A single event is wrapped in a one-element list, so it follows the same batch path
            // as a list of events.
            instance.handleTrackBeans(trackContext, mutableListOf(trackBean))
        }
    }

}
