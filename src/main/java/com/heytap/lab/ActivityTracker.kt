/*
 * Counts activity creations, destructions, resumes and pauses in companion state that every
 * tracker instance shares for the whole process. Once a tracker is registered with the
 * application, its lifecycle callbacks update the counters. Any caller can then ask whether the
 * app is in the foreground or still has live activities. The first creation also schedules a
 * launch event, one time per process.
 */
package com.heytap.lab

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        private var resumes = 0L
        private var pauses = 0L
        private var initialized = false
        private var activities = 0
        fun getResumeCount() = resumes
        fun getPauseCount() = pauses
        fun getActivityCount() = activities
        /**
         * The app counts as foreground when resumes outnumber pauses; 3 resumes against 2 pauses
         * gives true, while equal counts give false.
         */
        fun isForeground() = getResumeCount() > getPauseCount()
        fun hasActivities() = getActivityCount() > 0
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities -= 1
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!initialized) {
            initialized = true
            // the parsed value is not used
            "11".toFloat()
            // Guarded by initialized, so this runs for the first created activity only.
            com.heytap.lab.utils.track.StaticDcsManager.scheduleEffectiveLaunch()
        }
        activities += 1
    }

    override fun onActivityResumed(activity: Activity) {
        resumes += 1
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        pauses += 1
    }
}
