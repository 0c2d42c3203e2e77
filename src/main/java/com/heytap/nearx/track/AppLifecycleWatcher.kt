package com.heytap.nearx.track

import android.app.Application
import com.heytap.nearx.track.internal.base.ActivityStopListener
import com.heytap.nearx.track.internal.base.AppLifeManager
import com.heytap.nearx.track.internal.base.context.GlobalConfig

/**
 * Starts a new session each time the app goes to the background, so the events of each visit
 * share one session id.
 */
object AppLifecycleWatcher {

    fun init(application: Application) {
        AppLifeManager.getInstance().addListener(object : ActivityStopListener {
            override fun onBackground() {
                GlobalConfig.updateSessionId()
            }
        })
    }
}
