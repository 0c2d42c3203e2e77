/*
 * Holds per-module tracking state: an event counter and a last-upload timestamp that drive upload
 * decisions, a module config cached in memory and backed by the config database, an exception
 * collector and a task queue. shouldUpload adds each batch's event count and answers true once
 * either the count threshold or the time interval from SDKConfigService is reached, resetting both
 * counters when it does. fetchModuleConfig serves the in-memory config or falls back to a database
 * query, and setModuleConfig decides whether a value overwrites and persists. Instances come from
 * forModuleId and compare equal by moduleId alone.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.base.context.ModuleConfigManager
import com.heytap.nearx.track.internal.cloudctrl.EventRuleService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.health.HealthChecker
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.absoluteValue

/**
 * 埋点上报的上下文，持有模块配置信息、统计数据、异常信息等
 *
 * @param moduleId 模块id
 */
class ModuleTracker(val moduleId: Long) {

    /**
     * Accumulates the number of events since the last reset, not the number of calls.
     */
    private val requestCount = AtomicInteger()
    /**
     * Starts at construction time, so the time rule measures from creation until the first reset.
     */
    private val lastUploadTime = AtomicLong(System.currentTimeMillis())
    private var moduleConfig: ModuleConfig? = null
    private val exceptionCollector: ExceptionCollector = ExceptionCollector.get(GlobalConfig.application, moduleId)

    internal val eventRuleService: EventRuleService by lazy { EventRuleService(moduleId) }
    internal val healthChecker: HealthChecker by lazy { HealthChecker(moduleId) }

    /**
     * Records this module's events one batch after another.
     */
    internal val taskQueue = TaskQueue()

    /**
     * 重置计数器
     */
    fun resetCounters() {
        requestCount.set(0)
        lastUploadTime.set(System.currentTimeMillis())
    }

    /**
     * 获取正在存储的工作流程
     */
    fun getCurrentProcess() = exceptionCollector.process

    /**
     * 是否允许上报
     * @param eventCount 本次上报事件数量
     */
    fun shouldUpload(eventCount: Int): Boolean {
        val count = requestCount.addAndGet(eventCount)
        val currentTimeMillis = System.currentTimeMillis()
        // Example with a threshold of 100: batches of 60 and then 50 give 110, which is at least
        // 100, so the second call returns true and resets the count to 0.
        val uploadCount = count >= SDKConfigService.instance.uploadIntervalCount
        // The absolute difference makes a clock moved backwards also count as elapsed time.
        val uploadTime = (currentTimeMillis - lastUploadTime.get()).absoluteValue >
                SDKConfigService.instance.uploadIntervalTime

        return if (uploadCount || uploadTime) {
            "moduleId=[${moduleId}], 满条数规则=[${uploadCount}], 满时间规则=[${uploadTime}]".printLogForAnalysis("TrackCount")
            resetCounters()
            true
        } else {
            false
        }
    }

    /**
     * 获取module的配置信息
     * @param callback 返回查库的 moduleConfig 信息
     */
    fun fetchModuleConfig(callback: (moduleConfig: ModuleConfig?) -> Unit) {
        moduleConfig?.apply {
            callback(this)
        } ?: TrackDbManager.instance.getConfigDb().queryModuleConfig(moduleId) {
            if (it != null) {
                setModuleConfig(it, false)
            }
            callback(moduleConfig)
        }
    }

    /**
     * 设置 moduleConfig 配置
     * @param moduleConfig module 配置信息
     * @param db 是否入库
     */
    @Synchronized
    fun setModuleConfig(moduleConfig: ModuleConfig, db: Boolean) {
        // When db is true the value always replaces the current one and is written to the
        // database. When db is false it only fills an empty field.
        if (db) {
            this.moduleConfig = moduleConfig
            TrackDbManager.instance.getConfigDb().insertOrUpdateModuleConfig(moduleConfig, null)
        } else if (this.moduleConfig == null) {
            this.moduleConfig = moduleConfig
        }
    }

    /**
     * 添加异常流程
     * @param process 工作流程
     */
    fun addProcess(process: TrackProcess) {
        exceptionCollector.addProcess(process)
    }

    /**
     * 强制上报
     */
    fun flush() {
        TrackUploadManager.dispatchModules(listOf(moduleId))
    }

    companion object {
        /**
         * 根据模块id获取上报上下文
         * @param moduleId 模块id
         */
        @JvmStatic
        fun forModuleId(moduleId: Long): ModuleTracker {
            return ModuleConfigManager.instance.getOrCreateModule(moduleId)
        }

        /**
         * 获取默认的ModuleTracker
         */
        @JvmStatic
        fun getDefaultInstance(): ModuleTracker? = RingtoneShareState.defaultModuleId.let {
            // A default id of 0 means no default module, so null is returned.
            if (it == 0L) null else forModuleId(it)
        }
    }

    override fun hashCode(): Int {
        return moduleId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison keeps subclasses unequal, and equality matches hashCode, which
        // uses moduleId only.
        if (javaClass != other?.javaClass) return false
        return moduleId == (other as ModuleTracker).moduleId
    }
}
