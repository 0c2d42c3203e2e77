/*
 * Holds process-wide tracking settings and shared services in one singleton: the Application and
 * build info, which callers must assign before reading them, interceptors keyed by Long, the debug
 * flag and environment, a logger, a session id and the executor for background work. getExecutor
 * returns the executor set through setExecutor if there is one, and otherwise a fixed pool whose
 * threads come from TrackThreadFactory.
 */
package com.heytap.nearx.track.internal.base.context

import android.app.Application
import com.heytap.nearx.track.BuildInfo
import com.heytap.nearx.track.Interceptor
import com.heytap.nearx.track.TrackManager
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.device.TrackLogger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object GlobalConfig {
    lateinit var application: Application
    val moduleTracks = ConcurrentHashMap<Long, Interceptor>()
    lateinit var apkBuildInfo: BuildInfo
    var debugEnabled = true

    var env = Environment2.RELEASE

    /**
     * The logger is chosen once, at first access: TrackManager.tracker if it is non-null at that
     * moment, otherwise a new TrackLogger. Later changes to tracker are not picked up.
     */
    val logger: TrackLogger by lazy {
        TrackManager.tracker ?: TrackLogger()
    }

    private var executorOverride: Executor? = null

    fun setExecutor(executor: Executor?) {
        this@GlobalConfig.executorOverride = executor
    }

    fun getExecutor(): Executor {
        return executorOverride ?: threadPool
    }

    fun updateSessionId() {
        logger.log("GlobalConfigHelper", "updateSessionId")
        sessionId = UUID.randomUUID().toString()
    }

    fun getSessionId(): String {
        // The first caller creates and stores an id, and later calls return that same id until
        // updateSessionId replaces it.
        return sessionId ?: UUID.randomUUID().toString().apply { sessionId = this }
    }

    private var sessionId: String? = null

    /**
     * The pool size is the processor count plus one, so 8 cores give 9 threads.
     */
    private val threadPool: Executor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors() + 1, TrackThreadFactory()
    )

    private class TrackThreadFactory : ThreadFactory {
        private val threadGroup: ThreadGroup = System.getSecurityManager()?.threadGroup?: Thread.currentThread().threadGroup
        private val threadCounter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(
                threadGroup, r,
                "track_thread_" + threadCounter.getAndIncrement(),
                0
            ).apply {
                if (isDaemon) {
                    isDaemon = false
                }
                if (priority != Thread.NORM_PRIORITY) {
                    priority = Thread.NORM_PRIORITY
                }
            }
        }

    }
}
