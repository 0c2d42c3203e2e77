/*
 * Sets up the tracking SDK from a TrackConfig. It fills GlobalConfig with the environment,
 * application, build info and executor, then builds the TrackLogger. It then registers the
 * lifecycle watchers and schedules FlushLogsAction. A TrackConfig can only be made through its
 * Builder, whose build call supplies the one required value, the BuildInfo.
 */
package com.heytap.nearx.track

import android.app.Application
import com.heytap.nearx.track.internal.base.AppLifeManager
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.device.LogLevel
import com.heytap.nearx.track.internal.device.TrackLogger
import com.heytap.nearx.track.internal.device.TrackLogger.LogHook
import com.heytap.nearx.track.internal.util.execute
import java.util.concurrent.Executor

/**
 * @Description: 初始化
 */
object TrackManager {
    /**
     * Stays null until init runs, and the private setter keeps all other code from assigning it.
     */
    var tracker: TrackLogger? = null
        private set

    @JvmField
    var initialized = false

    /**
     * init
     */
    @JvmStatic
    fun init(application: Application, trackConfig: TrackConfig) {
        initialized = true
        GlobalConfig.env = trackConfig.env
        GlobalConfig.application = application
        GlobalConfig.apkBuildInfo = trackConfig.buildInfo

        GlobalConfig.setExecutor(trackConfig.executor)
        tracker = TrackLogger(trackConfig.logLevel).apply {
            // A log hook is attached only when the config supplies one.
            trackConfig.logHook?.apply {
                setLogHook(this)
            }
        }
        AppLifeManager.getInstance().register(application)
        execute(FlushLogsAction)
        AppLifecycleWatcher.init(application)

    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        GlobalConfig.debugEnabled = debug
    }

    class TrackConfig private constructor(
        builder: Builder
    ) {
        val env: Environment2 = builder.env
        val buildInfo: BuildInfo = builder.apkBuildInfo
        val logHook: LogHook? = builder.logHook
        val logLevel: LogLevel = builder.logLevel
        val executor: Executor? = builder.executor

        class Builder {
            /**
             * Defaults used when no setter is called: RELEASE environment, LEVEL_NONE logging, no
             * hook and no executor.
             */
            var env: Environment2 = Environment2.RELEASE
                private set
            /**
             * build always assigns this, so a TrackConfig never sees it unset. Reading it on a
             * builder before build throws.
             */
            lateinit var apkBuildInfo: BuildInfo
            var logHook: LogHook? = null
                private set
            var logLevel: LogLevel = LogLevel.LEVEL_NONE
                private set
            var executor: Executor? = null
                private set


            fun setEnv(env: Environment2) = this.apply { this.env = env }

            fun setLogHook(logHook: LogHook) = this.apply { this.logHook = logHook }

            fun setLogLevel(logLevel: LogLevel) = this.apply { this.logLevel = logLevel }

            /**
             * Writes buildInfo into this same builder before constructing, so a second build call
             * overwrites the earlier value on the builder.
             */
            fun build(buildInfo: BuildInfo) = TrackConfig(this.apply { this.apkBuildInfo = buildInfo })

        }
    }
}
