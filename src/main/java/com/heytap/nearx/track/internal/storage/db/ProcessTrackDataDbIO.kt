/*
 * Sends module config and module ID requests to another process through a ContentResolver, then
 * matches the replies back to their callers. Each request registers its callback in a
 * CallbackRegistry and puts the returned ID into ContentValues under "callbackID". It then calls
 * update on a URI built from the provider URI, a selection and the method name. Replies arrive as
 * change notifications on URIs under the same provider URI. The observer registered at
 * construction decodes each reply on the task queue and invokes the callback stored under the ID
 * taken from the URI.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.device.Base64Helper
import com.heytap.nearx.track.internal.device.DataConverter
import com.heytap.nearx.track.internal.device.ProcessUtil
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.api.ConfigDbIo
import com.heytap.nearx.track.internal.util.printLogForAnalysis

/**
 *Desc: 跨进程内的读写操作类
 *
 */
class ProcessTrackDataDbIO : ConfigDbIo {


    /**
     * Replaced by each "Set" reply, and added to by insertOrUpdateModuleIdData only once it
     * exists.
     */
    private var moduleIdSet: HashSet<Long>? = null

    private val taskExecutor: TaskQueue = TaskQueue()

    private val callbackInvokeManagerLazy: Lazy<CallbackRegistry> = lazy {
        CallbackRegistry()
    }

    private val callbackInvokeManager: CallbackRegistry
        get() = callbackInvokeManagerLazy.value

    private val contentResolver: ContentResolver

    private val contentObserver: ContentObserver

    init {
        contentResolver = GlobalConfig.application.contentResolver
        contentObserver = object : ContentObserver(
            Handler(GlobalConfig.application.mainLooper)
        ) {
            // Runs on the main looper; only the URI is split there, and the decoding is moved onto
            // the task queue.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)

                ("TrackDataDbIO " +
                        " onChange " +
                        " isMainProcess :${ProcessUtil.isMainProcess} and uri is $uri ").printLogForAnalysis(
                    "ProcessData"
                )
                uri?:return
                // 路径段: [2] 回调ID, [3] 数据类型, [4] Base64 编码的数据
                val uriSegments = uri.pathSegments
                val callBackKey = uriSegments[2].toInt()
                taskExecutor.enqueue(object : TaskQueue.QueueTask() {
                    override fun run() {
                        val data =
                            Base64Helper.base64Decode(uriSegments[4])
                        when (uriSegments[3]) {
                            "ModuleConfig" -> {
                                // The literal "unknown" stands for no stored config and becomes
                                // null; any other text is deserialized as a ModuleConfig.
                                val moduleConfig =
                                    if ("unknown" == data) null else DataConverter.stringToObject(
                                        data
                                    ) as ModuleConfig?
                                val callback =
                                    callbackInvokeManager.removeConsumer<ModuleConfig?>(callBackKey)
                                // The callback runs as its own queued task, and the decoding task
                                // is marked finished right after enqueuing it.
                                taskExecutor.enqueue(object : TaskQueue.QueueTask() {
                                    override fun run() {
                                        callback?.invoke(moduleConfig)
                                        notifyFinished()
                                    }
                                })
                                notifyFinished()
                            }

                            "Set" -> {
                                val set = DataConverter.stringToSet(data)
                                // The cache is replaced with the received set before the queued
                                // callback sees it.
                                moduleIdSet = set
                                val callback =
                                    callbackInvokeManager.removeConsumer<Set<Long>?>(callBackKey)
                                taskExecutor.enqueue(object : TaskQueue.QueueTask() {
                                    override fun run() {
                                        callback?.invoke(set)
                                        notifyFinished()
                                    }
                                })
                                notifyFinished()
                            }
                            else -> {
                                // Any other type acknowledges a write: the no-argument action is
                                // removed from the registry and invoked inline in this task.
                                callbackInvokeManager.removeAction(callBackKey)?.invoke()
                                notifyFinished()
                            }
                        }
                    }
                })

            }
        }

        // Passing true also delivers changes for descendant URIs, which is how replies with extra
        // path segments reach the observer.
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderConfig.ConfigProviderURI),
            true,
            contentObserver
        )
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {
        val values = DataConverter.moduleConfigToValues(config)

        // The registry returns the key that the observer later uses to find this callback from the
        // reply URI's ID segment.
        values.put("callbackID", callbackInvokeManager.addAction(callback))

        // For moduleId 42 the request goes to the provider URI followed by
        // "/42/insertOrUpdateModuleConfig".
        notifyProcess(
            config?.moduleId.toString(),
            ::insertOrUpdateModuleConfig.name, values
        )
    }

    override fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?) {
        val values = ContentValues()
        values.put("callbackID", callbackInvokeManager.addConsumer(callback))

        notifyProcess(
            moduleId.toString(),
            ::queryModuleConfig.name, values
        )
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) {
        // The ID is added to a loaded cache right away, before the other process has stored it.
        moduleIdSet?.add(idData.moduleId)
        val values = DataConverter.moduleIdDataToValues(idData)
        values.put("callbackID", callbackInvokeManager.addAction(callback))

        notifyProcess(
            idData.moduleId.toString(),
            ::insertOrUpdateModuleIdData.name, values
        )
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {

        with(ContentValues()) {
            put("callbackID", callbackInvokeManager.addConsumer(callBack))
            // No ID narrows this query, so the selection segment is the fixed text "moduleId".
            notifyProcess(
                "moduleId",
                ::queryModuleIds.name, this
            )
        }
    }


    /**
     * The method name comes from a function reference, so the path segment follows any rename of
     * the calling method.
     */
    private fun notifyProcess(selection: String, methodName: String, values: ContentValues) {
        val uri = StringBuilder()
            .append(TrackProviderConfig.ConfigProviderURI)
            .append("/")
            .append(selection)
            .append("/")
            .append(methodName)
            .toString()

        // The update call only carries the request; its return value is ignored, and results come
        // back through the observer.
        contentResolver.update(
            Uri.parse(uri),
            values, null, null
        )

    }
}
