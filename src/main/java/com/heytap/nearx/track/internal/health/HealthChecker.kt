/*
 * Decides whether one module may upload, based on a health level and quotas counted per
 * five-minute window. At construction a cached state from shared preferences is restored if it is
 * recent. Otherwise the first applyForUpload gets the level from RequestHelper.checkHealth, then
 * keeps it and caches it. Each decision and state change runs as a task on a private TaskQueue,
 * and a task ends only when its trouble-config callback calls notifyFinished. As a result,
 * healthState and the two counters change one task at a time.
 */
package com.heytap.nearx.track.internal.health

import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.network.RequestHelper
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import com.heytap.nearx.track.internal.util.stackMsg
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

class HealthChecker(private val moduleId: Long) {
    companion object {

        /**
         * Length of one quota window: the upload and request allowances are multiplied by the
         * number of windows started since the retry interval ended.
         */
        private const val HEALTH_FIVE_MINUTE_MILLIS: Long = 300000

        private const val HEALTH_KEY_PREFIX = "health_check_cache_"

        private const val HEALTH_KEY = "health_level"

        private const val LAST_HEALTH_CHECK_TIME = "lastCheckTime"
    }

    /**
     * Null until it is restored in init or fetched on the first upload request. After that it is
     * read and written only inside queue tasks.
     */
    private var healthState: HealthState? = null

    private val taskQueue = TaskQueue()

    /**
     * Sum of the counts granted since the state was last replaced, checked against the upload
     * quota; requestCount does the same for the number of granted requests.
     */
    private val uploadCount = AtomicLong()

    private val requestCount = AtomicLong()

    init {
        restoreHealthState()
    }

    data class HealthState(val healthLevel: HealthLevel, val lastCheckTime: Long)

    private fun restoreHealthState() {
        val healthCache = SharePreHelper.getSharePreIO().getString("$HEALTH_KEY_PREFIX$moduleId", null)
        try {
            if (healthCache != null) {
                val json = JsonWrapper.parse(healthCache)
                // If parsing or this lookup throws, the catch below leaves healthState null, so
                // the next upload asks the server again.
                val lastCheckTime = json.getLong(LAST_HEALTH_CHECK_TIME)
                // a cached state is only reused when it is less than two minutes old
                if (Math.abs(System.currentTimeMillis() - lastCheckTime) < 120000L) {
                    healthState = HealthState(HealthLevel.fromValue(json.getInt(HEALTH_KEY)), lastCheckTime)
                    trackLogger.info("HealthChecker", "recoverHealthState, healthState=[$healthState]")
                }
            }
        } catch (e: Exception) {
            trackLogger.error("HealthChecker", "setGlobalConfig error=[${e.stackMsg()}]")
        }

    }

    fun applyForUpload(count: Int, uploadHost: String, callback: (Boolean) -> Unit) {
        // An empty host skips all health handling and allows the upload at once, without queueing.
        if (uploadHost.isEmpty()) {
            trackLogger.debug("HealthChecker", "applyForUpload, uploadHost is empty, return true")
            callback.invoke(true)
            return
        }
        this.taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                if (healthState == null) {
                    // Only a task that finds no state asks the server; later tasks reuse the kept
                    // state.
                    val result = RequestHelper.checkHealth(moduleId, uploadHost)
                    healthState = result
                    trackLogger.info("HealthChecker", "applyForUpload: result=[$healthState]")
                    val sharedPreferences = SharePreHelper.getSharePreIO()
                    val healthCache = "$HEALTH_KEY_PREFIX$moduleId"
                    val json = JSONObject()
                    json.put(HEALTH_KEY, result.healthLevel.value())
                    json.put(LAST_HEALTH_CHECK_TIME, result.lastCheckTime)
                    sharedPreferences.putString(healthCache, json.toString())
                }
                val currentState = healthState!!
                if (currentState.healthLevel != HealthLevel.HEALTH) {
                    // notifyFinished is called only from this callback, so the queue stays blocked
                    // until the trouble config for this level is handled.
                    SDKConfigService.instance.fetchTroubleConfig(currentState.healthLevel, object : TimeoutTask<SDKConfigService.TroubleConfig>() {

                        override fun call(data: SDKConfigService.TroubleConfig?) {
                            handleConfig(data)
                        }

                        private fun handleConfig(config: SDKConfigService.TroubleConfig?) {
                            var canUpload = true
                            // Without a config there are no limits to apply, so the upload is
                            // allowed.
                            if (config == null) {
                                callback.invoke(true)
                                notifyFinished()
                                return
                            }
                            val timeInterval = Math.abs(System.currentTimeMillis() - currentState.lastCheckTime)
                            // There are three ranges by age of the state: before retryTimeInterval
                            // every upload is refused, up to expireTime after that uploads are
                            // rationed, and past that the state counts as recovered.
                            if (timeInterval < config.expireTime + config.retryTimeInterval) {
                                if (timeInterval < config.retryTimeInterval) {
                                    "Don't allow upload, moduleId=[$moduleId], troubleConfig=[$config], in retryTimeInterval".printLogForAnalysis("HealthChecker")
                                    canUpload = false
                                } else {
                                    // quotas grow with every started five-minute window after the retry interval
                                    val timeExpand = timeInterval - config.retryTimeInterval
                                    // Example: with retryTimeInterval 60000 and timeInterval
                                    // 360001, timeExpand is 300001 and ceil is 2, so with 100
                                    // uploads allowed per window auc is 200. At exactly the retry
                                    // interval ceil is 0, both quotas are 0 and the request is
                                    // refused.
                                    val ceil = Math.ceil(timeExpand.toDouble() / HEALTH_FIVE_MINUTE_MILLIS).toInt()
                                    val auc = config.allowUploadCountEach5Minute * ceil.toLong()
                                    val arc = ceil.toLong() * config.allowRequestCountEach5Minute
                                    // Both checks include everything granted so far plus this
                                    // request, and the counters grow only when both fit.
                                    if (count + uploadCount.get() > auc || requestCount.get() + 1 > arc) {
                                        "Don't allow upload, moduleId=[$moduleId], uploadCount=[$count], troubleConfig=[$config], auc=[$auc], arc=[$arc], now=[$uploadCount, $requestCount], ceil=[$ceil]".printLogForAnalysis("HealthChecker")
                                        canUpload = false
                                    } else {
                                        uploadCount.addAndGet(count.toLong())
                                        requestCount.addAndGet(1)
                                        canUpload = true
                                    }
                                }
                            } else {
                                // This is queued, so it runs after this task's notifyFinished; it
                                // then replaces the non-HEALTH state with HEALTH and clears the
                                // counters if a config is found.
                                updateHealthState(HealthState(HealthLevel.HEALTH, System.currentTimeMillis()))
                            }
                            callback.invoke(canUpload)

                            notifyFinished()
                        }
                    })
                } else {
                    callback.invoke(true)
                    notifyFinished()
                }
            }
        })

    }

    /**
     * With no state yet, the given one is taken as is. Otherwise the config of the current level
     * is fetched, and the state is replaced and both counters reset when the level differs. Only
     * the in-memory state changes, not the preference cache.
     */
    fun updateHealthState(state: HealthState) {
        this.taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                val currentState = healthState
                if (currentState == null) {
                    healthState = state
                    notifyFinished()
                } else {
                    val isNotSameType = currentState.healthLevel != state.healthLevel
                    SDKConfigService.instance.fetchTroubleConfig(currentState.healthLevel, object : TimeoutTask<SDKConfigService.TroubleConfig>() {

                        override fun call(data: SDKConfigService.TroubleConfig?) {
                            handleConfig(data)
                        }

                        private fun handleConfig(config: SDKConfigService.TroubleConfig?) {
                            // With no config for the current level, the state and counters stay as
                            // they are.
                            if (config != null) {
                                val isOverdue = isNotSameType && Math.abs(System.currentTimeMillis() - currentState.lastCheckTime) > config.retryTimeInterval + config.expireTime
                                trackLogger.info("HealthChecker", "moduleId=$moduleId, isNotSameType=[$isNotSameType], isOverdue=[$isOverdue]")
                                if (isNotSameType || isOverdue) {
                                    "moduleId=$moduleId, updateHealthState".printLogForAnalysis("HealthChecker")
                                    healthState = state
                                    uploadCount.set(0)
                                    requestCount.set(0)
                                }
                            }

                            notifyFinished()

                        }
                    })
                }
            }
        })

    }
}
