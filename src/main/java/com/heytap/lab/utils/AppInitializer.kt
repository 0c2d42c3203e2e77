/*
 * Starts app-wide services: account, tracking, crash handling and push are initialized in that
 * order on a background coroutine.
 */
package com.heytap.lab.utils

import android.app.Application
import android.content.Context
import com.heytap.lab.push.PushUtils
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.track.StaticDcsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppInitializer {
    fun initialize(context: Context, app: Application) {
        GlobalScope.launch(Dispatchers.Default) {
            AccountHelper.init()
            StaticDcsManager.init(app)
            CrashHandler.instance.init(context)
            PushUtils.init()
        }

        // Feedback is initialized on the caller's thread without waiting for the coroutine, so it
        // may finish before any of the background initializers.
        FeedBackUtils.init(context)
    }
}
