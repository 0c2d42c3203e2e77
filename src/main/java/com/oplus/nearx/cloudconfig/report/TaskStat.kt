/*
 * Tracks one config task for sampled statistics. The companion's create decides once, at random
 * against a percentage, whether the task will be reported, and starts it at step 0 with the
 * current time. Callers then advance it with updateStep, which sends steps below 4 to the
 * listener's debug write and step 4 or above to its regular write, and collect failures with
 * recordError. toReportMap flattens the accumulated state into a string map, or returns null when
 * the task was not sampled.
 */
package com.oplus.nearx.cloudconfig.report

import android.content.Context
import com.heytap.nearx.cloudconfig.api.ErrorLogger as ExceptionHandler
import com.heytap.nearx.cloudconfig.api.LogSink as StateListener
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

data class TaskStat(
    val report: Boolean,
    val productId: String,
    val packageName: String,
    val configId: String,
    val configType: Int,
    val version: Int,
    val netType: String,
    val timeStamp: Long,
    val clientVersion: String,
    var taskStep: Int,
    val condition: Map<String, String>,
    private val exceptionHandler: ExceptionHandler,
    val errorMessage: MutableList<String>,
    private val stateListener: StateListener,
    val logAction: ((String) -> Unit)?
) {

    /**
     * Builds a fresh map on each call, so cost_time and a live network type reflect the moment of
     * the call rather than the moment of creation.
     */
    fun toReportMap(context: Context): Map<String, String>? {

        // Unsampled tasks produce no report at all, so callers must handle null.
        if (!report) return null

        return ConcurrentHashMap<String, String>().apply {

            put("package_name", packageName)
            put("productId", productId)
            put("configId", configId)
            put("configType", configType.toString())
            put("configVersion", version.toString())
            // While the step is still 0 or below, the network type is read live from the context;
            // once a step has been recorded, the stored netType is used instead.
            put("net_type",if(taskStep<=0){NetworkStateUtil.getNetworkType(context)}else{netType})
            put("time_stamp", timeStamp.toString())
            put("client_version", clientVersion)
            // Elapsed time since creation, e.g. created at 1000 ms and built at 1250 ms gives
            // "250".
            put("cost_time", (System.currentTimeMillis() - timeStamp).toString())

            put("step", taskStep.toString())
            put("is_success", (isSuccess()).toString())

            // Yields an empty string when no error was recorded.
            put("error_message", errorMessage.joinToString(";"))

            // Added last, so any condition entry with the same name replaces a standard key above.
            putAll(condition)
        }
    }

    // A task counts as successful once it reaches step 4
    fun isSuccess(): Boolean {
        return taskStep >= 4
    }

    fun recordError(e: Throwable) {
        // Falls back to toString when the throwable has no message.
        errorMessage.add(e.message ?: e.toString())
        logAction?.invoke(e.toString())
    }

    /**
     * Overwrites the step rather than only moving it forward, so a lower step can be recorded
     * after a higher one.
     */
    fun updateStep(step: Int, msg: Any? = null) {
        taskStep = step
        if (step < 4) {
            stateListener.writeDebug(configType, configId, step)
        } else {
            stateListener.write(configType, configId, version, msg?.toString() ?: "")
        }
    }


    companion object {
        private val secureRandomLazy: Lazy<SecureRandom> = lazy {
            SecureRandom()
        }

        /**
         * Example: with sampleRate 30, nextInt(100)+1 spans 1..100 and 30 of those values report;
         * 0 or below never reports, 100 or above always does.
         */
        private fun getRandom() = secureRandomLazy.value

        // sampleRate is a percentage: the task is reported when a random 1..100 falls within it
        fun create(
            sampleRate: Int,
            productId: String,
            configId: String,
            configType: Int,
            version: Int,
            packageName: String,
            condition: Map<String, String>,
            exceptionHandler: ExceptionHandler,
            stateListener: StateListener,
            logAction: ((String) -> Unit)?
        ) = TaskStat(
            report = getRandom().nextInt(100) + 1 <= sampleRate,
            productId = productId,
            packageName = packageName,
            configId = configId,
            configType = configType,
            version = version,
            netType = "",
            timeStamp = System.currentTimeMillis(),
            clientVersion = "3.4.0",
            errorMessage = CopyOnWriteArrayList(),
            taskStep = 0,
            condition = condition,
            exceptionHandler = exceptionHandler,
            stateListener = stateListener,
            logAction = logAction
        )

    }
}
