/*
 * Base application that runs subclass dependency setup, publishes itself as the global context and
 * then registers the logger's switch observer. It also passes memory-pressure signals to Glide and
 * supplies the WorkManager configuration.
 */
package com.heytap.lab

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import com.bumptech.glide.Glide
import com.heytap.lab.utils.OLabLogger
import kotlin.properties.Delegates

abstract class BaseApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Runs before INSTANCE is assigned, so subclass setup must not read INSTANCE; the notNull
        // delegate throws IllegalStateException if it is read before being set.
        initDependencies()
        AppCompanion.INSTANCE = this
        OLabLogger.registerSwitchObserver(this)
    }

    abstract fun initDependencies()

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)

    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .setInitializationExceptionHandler {
                // A failed WorkManager initialization is logged here rather than thrown.
                OLabLogger.error(TAG, "WorkManager initialization error: ${it.message}")
            }
            .build()
    }

    companion object AppCompanion {
        var INSTANCE: Context by Delegates.notNull()

        val TAG: String = AppCompanion::class.java.simpleName
    }
}
