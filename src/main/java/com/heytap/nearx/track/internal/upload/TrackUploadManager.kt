/*
 * Schedules uploads of stored tracking data for modules, one queue per data tier for each module.
 * Through uploadAll, a background listener is registered. Each time the app goes to the
 * background, it observes the module ids and dispatches them. dispatchUploads first resets each
 * module's counters, then queues a realtime, core, sub-core and not-core uploader for every id.
 * Each tier's step checks network permission on its own. The queues live in a shared
 * ConcurrentHashMap keyed by module id, and are created lazily under a lock.
 */
package com.heytap.nearx.track.internal.upload

import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.internal.base.ActivityStopListener
import com.heytap.nearx.track.internal.base.AppLifeManager
import com.heytap.nearx.track.internal.base.context.ModuleConfigManager
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.upload.base.BaseUploader
import com.heytap.nearx.track.internal.upload.task.CoreAllNetUploader
import com.heytap.nearx.track.internal.upload.task.CoreWifiUploader
import com.heytap.nearx.track.internal.upload.task.NotCoreUploader
import com.heytap.nearx.track.internal.upload.task.RealTimeUploader
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import com.heytap.nearx.track.internal.util.isNetAllowed
import java.util.concurrent.ConcurrentHashMap

class TrackUploadManager private constructor() {

    private fun registerConnectionListener() {
        AppLifeManager.getInstance()
                .addListener(object : ActivityStopListener {
                    override fun onBackground() {
                        // Each background event starts a new observeModuleIds call. The ids are
                        // only dispatched when the observer returns a non-null result.
                        subscribeModuleIds()
                    }
                })
    }

    private fun subscribeModuleIds() {
        ModuleConfigManager.instance.observeModuleIds { moduleIds ->
            if (moduleIds != null) {
                dispatchUploads(moduleIds)
            }
        }
    }

    private fun dispatchUploads(moduleIds: Iterable<Long>) {
        // Counters are reset for every module before any uploader is queued, and this happens even
        // when the network checks below later skip all uploads. Each following step walks the full
        // id list again.
        finishModules(moduleIds)
        uploadRealtime(moduleIds)
        uploadCore(moduleIds)
        uploadSubCore(moduleIds)
        uploadNotCore(moduleIds)
    }

    private fun finishModules(moduleIds: Iterable<Long>) {
        moduleIds.forEach {
            ModuleTracker.forModuleId(it).resetCounters()
        }
    }

    private fun uploadRealtime(moduleIds: Iterable<Long>) {
        // When the network is not allowed, no uploader of this tier is queued for any module. The
        // same check repeats in each tier method.
        if (!isNetAllowed()) {
            return
        }

        moduleIds.forEach {
            "moduleId=[$it], uploadModuleRealtime".printLogForAnalysis("UploadTaskStart")
            enqueueGenericTask(RealTimeUploader(it))
        }
    }

    private fun uploadCore(moduleIds: Iterable<Long>) {
        if (!isNetAllowed()) {
            return
        }

        moduleIds.forEach {
            "moduleId=[$it], uploadModuleCore".printLogForAnalysis("UploadTaskStart")
            enqueueGenericTask(CoreAllNetUploader(it))
        }
    }

    private fun uploadSubCore(moduleIds: Iterable<Long>) {
        if (!isNetAllowed()) {
            return
        }

        moduleIds.forEach {
            "moduleId=[$it], uploadModuleSubCore".printLogForAnalysis("UploadTaskStart")
            enqueueGenericTask(CoreWifiUploader(it))
        }
    }

    private fun uploadNotCore(moduleIds: Iterable<Long>) {
        if (!isNetAllowed()) {
            return
        }

        moduleIds.forEach {
            "moduleId=[$it], uploadModuleNotCore".printLogForAnalysis("UploadTaskStart")
            enqueueGenericTask(NotCoreUploader(it))
        }
    }

    /**
     * Holds one queue per data tier for a single module. Uploads of the same tier and module line
     * up in one queue, while different tiers run through separate queues.
     */
    class UploadTaskHolder {
        val realtimeQueue = TaskQueue()
        val coreQueue = TaskQueue()
        val subCoreQueue = TaskQueue()
        val notCoreQueue = TaskQueue()
    }

    companion object {
        /**
         * 存放各方案数据实时上传控制
         */
        private val taskMap = ConcurrentHashMap<Long, UploadTaskHolder>()

        /**
         * 懒加载单例
         */
        private val instance: TrackUploadManager by lazy {
            TrackUploadManager()
        }

        /**
         * 注册进入后台时的上传监听
         */
        internal fun uploadAll() {
            instance.registerConnectionListener()
        }

        /**
         * 上传
         */
        internal fun dispatchModules(moduleIds: Iterable<Long>) {
            instance.dispatchUploads(moduleIds)
        }

        /**
         * 实时
         */
        internal fun uploadRealtimeModules(moduleIds: Iterable<Long>) {
            instance.uploadRealtime(moduleIds)
        }

        private fun getTaskStats(moduleId: Long): UploadTaskHolder {
            // This lock-free read serves existing modules. Only a missing entry falls through to
            // the synchronized creation path.
            return taskMap[moduleId] ?: createTaskStats(moduleId)
        }

        @Synchronized
        private fun createTaskStats(moduleId: Long): UploadTaskHolder {
            // The check is repeated under the lock, and putIfAbsent keeps the first holder stored.
            // So two threads asking for the same new module end up sharing one holder.
            if (taskMap[moduleId] == null) {
                taskMap.putIfAbsent(moduleId, UploadTaskHolder())
            }
            return taskMap[moduleId]!!
        }

        private fun <T : BaseUploader<*>> enqueueGenericTask(task: T) {
            val taskStats = getTaskStats(task.moduleId)
            // The queue is chosen by the exact runtime class, not by subtype. Any other
            // BaseUploader, including a subclass of these four, throws IllegalArgumentException
            // instead of being queued.
            val queue = when (task.javaClass) {
                RealTimeUploader::class.java -> taskStats.realtimeQueue
                CoreAllNetUploader::class.java -> taskStats.coreQueue
                CoreWifiUploader::class.java -> taskStats.subCoreQueue
                NotCoreUploader::class.java -> taskStats.notCoreQueue
                else -> throw IllegalArgumentException("Not exists the task of ${task.javaClass.name}")
            }
            queue.enqueue(task)
        }
    }

}
