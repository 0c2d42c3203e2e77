/*
 * Keeps one crash recorder per module id, created and registered with the CrashHandler on the
 * first get. A module sets a filter that decides which crashes it accepts and supplies its version
 * and screen properties. It may also set a current process, whose properties take precedence over
 * the filter's.
 */
package com.heytap.nearx.track

import android.content.Context
import com.heytap.nearx.track.internal.CrashHandler
import com.heytap.nearx.track.internal.ExceptionRecord
import com.heytap.nearx.visulization_assist.BaseProperties
import java.util.concurrent.ConcurrentHashMap

/**
 * A module's crash recorder, registered with the [CrashHandler]: it records the crashes that its
 * filter accepts, with the module's current process (or the filter's screen) as properties.
 */
class ExceptionCollector private constructor(moduleId: Long) : ExceptionModule, ExceptionConfig {

    private val record = ExceptionRecord(moduleId, this)

    /**
     * Volatile, so a value written on one thread is seen by other threads that read it.
     */
    @Volatile
    private var filter: ExceptionFilter? = null

    @Volatile
    var process: TrackProcess? = null
        private set

    fun setFilter(filter: ExceptionFilter) {
        this.filter = filter
    }

    fun addProcess(process: TrackProcess) {
        this.process = process
    }

    override fun getExceptionRecord() = record

    /**
     * With no filter set, no crash is accepted.
     */
    override fun accept(thread: Thread, throwable: Throwable) = filter?.filter(thread, throwable) == true

    override fun getKvProperties(): BaseProperties? = process ?: filter?.getScreenProperties()

    /**
     * Gives an empty string when no filter is set.
     */
    override fun getModuleVersion() = filter?.getModuleVersion() ?: ""

    companion object {
        private val collectors = ConcurrentHashMap<Long, ExceptionCollector>()

        @JvmStatic
        fun get(context: Context, moduleId: Long): ExceptionCollector =
            collectors.computeIfAbsent(moduleId) {
                // computeIfAbsent creates this at most once per id, so each module is registered
                // with the CrashHandler only once.
                ExceptionCollector(moduleId).also { CrashHandler.getInstance().register(it) }
            }
    }
}
