/*
 * Once registered with an Application, receives its activity lifecycle callbacks and counts the
 * started activities. Listeners added through addListener get onBackground each time a stop brings
 * the count from 1 to 0. Only the started and stopped callbacks do anything.
 */
package com.heytap.nearx.track.internal.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts the app's started activities and tells its listeners when the count falls to 0, that is
 * when the app goes to the background.
 */
class AppLifeManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so a listener added while others are being notified does not disturb the
     * iteration.
     */
    private val listeners = CopyOnWriteArrayList<ActivityStopListener>()
    private var startedCount = 0
    private var application: Application? = null

    @Synchronized
    fun register(application: Application) {
        // Registering the same Application again is skipped, so callbacks are not counted twice. A
        // different Application replaces the stored one and is registered as well.
        if (this.application !== application) {
            this.application = application
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    fun addListener(listener: ActivityStopListener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        // The positive check keeps the count from going below zero when a stop arrives for an
        // activity started before registration. For example, at count 1 a stop gives 0 and
        // notifies, while a further stop at 0 does nothing.
        if (startedCount > 0 && --startedCount == 0) {
            listeners.forEach { it.onBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val manager by lazy { AppLifeManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
