package com.heytap.lab.utils.update

import android.content.Context
import com.heytap.lab.utils.OLabLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UpgradeEntry {
    private val TAG = UpgradeEntry::class.java.simpleName
    fun checkAutomatically(context: Context, callback: (Boolean) -> Unit) {
        // Without an update, no dialog is built and callback never runs.
        if (UpgradeChecker.isUpdateAvailable(context)) {
            OLabLogger.warn(TAG, "sau upgrade auto check")
            UpgradeChecker.checkUpgradeAutomatically(context, callback)
        }
    }

    suspend fun checkManually(context: Context, message: String = "", callback: (Boolean, Int) -> Unit) {
        // Without an update, the callback hears so at once on the main thread, as the dialog's
        // answer would come, so the caller's spinner ends.
        if (UpgradeChecker.isUpdateAvailable(context)) {
            OLabLogger.warn(TAG, "sau upgrade manual check")
            UpgradeChecker.checkUpgradeManually(context, message, callback)
        } else {
            withContext(Dispatchers.Main) { callback(false, 0) }
        }
    }
}
