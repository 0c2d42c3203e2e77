/*
 * Tracks one config task for statistics: create decides by random sampling whether it will be
 * reported, reportStep advances the step and forwards it to the LogSink, recordError gathers
 * messages, and buildReportMap flattens everything into a string map. Step 4 or higher counts as
 * success, and the same threshold chooses between debug and final sink writes.
 */
package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.cloudconfig.api.ErrorLogger
import com.heytap.nearx.cloudconfig.api.LogSink
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil
import java.util.Random

data class TaskStat(
        private val report: Boolean,
        private val packageName: String,
        private val configId: String,
        private val configType: Int,
        private val version: Int,
        private val netType: String,
        private val timeStamp: Long,
        private val clientVersion: String,
        var taskStep: Int,
        private val condition: Map<String, String>,
        private val exceptionHandler: ErrorLogger,
        val errorMessage: MutableList<String>,
        private val stateListener: LogSink,
        private val logAction: ((String) -> Unit)?) {

    /**
     * 构建上传数据
     */
    fun buildReportMap(context: Context): Map<String, String>? {
        if (!report) return null
        val map = mutableMapOf(
                "package_name" to packageName,
                "configId" to configId,
                "configType" to "$configType",
                "configVersion" to "$version",
                "net_type" to if (taskStep > 0) netType
                else NetworkStateUtil.getNetworkType(context),
                "time_stamp" to "$timeStamp",
                "client_version" to clientVersion,
                "cost_time" to "${System.currentTimeMillis() - timeStamp}",
                "step" to "$taskStep",
                "is_success" to "${taskStep >= 4}",
                "error_message" to errorMessage.joinToString(";")
        )
        // Entries in condition are added last, so a key matching a fixed field replaces it.
        map.putAll(condition)
        return map
    }

    fun isSuccess(): Boolean {
        return taskStep >= 4
    }

    /**
     * 输出错误日志并保存错误消息
     */
    fun recordError(e: Throwable) {
        // Falls back to the throwable's string form when it has no message.
        errorMessage.add(e.message ?: "$e")
        logAction?.invoke("$e")
    }

    /**
     * 更新任务步骤
     *
     * @param step 步骤
     * @param o    上传的数据内容
     */
    fun reportStep(step: Int, o: Any? = null) {
        taskStep = step
        // Steps below 4 are written as debug progress; 4 and above write the final record with the
        // version and the payload's string, or empty when o is null.
        if (step < 4) {
            stateListener.writeDebug(configType, configId, step)
        } else {
            stateListener.write(configType, configId, version, o?.toString()
                    ?: "")
        }
    }

    companion object {
        private val random by lazy { Random() }

        fun create(reportRate: Int, configId: String, configType: Int, version: Int, packageName: String,
                   condition: Map<String, String>, exceptionHandler: ErrorLogger,
                   stateListener: LogSink, logger: ((String) -> Unit)?): TaskStat {

            // nextInt(100)+1 ranges 1..100, so reportRate 30 reports about 30% of tasks; 0 or less
            // never reports and 100 or more always does.
            return TaskStat(random.nextInt(100) + 1 <= reportRate,
                    packageName, configId, configType, version, "", System.currentTimeMillis(),
                    "2.2.1", 0,
                    condition, exceptionHandler, ArrayList(), stateListener, logger)
        }
    }
}
