package com.heytap.lab.utils.update

import android.content.Context
import com.heytap.lab.base.R
import com.heytap.lab.utils.OLabLogger
import com.valberen.sauaar.client.UpdateCheckListener
import com.valberen.sauaar.client.AppUpdateAgent
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object UpgradeChecker {
    private val TAG = UpgradeChecker::class.java.simpleName
    fun isUpdateAvailable(context: Context): Boolean {
        val weakReference = WeakReference(context)
        val agent = AppUpdateAgent.Builder(weakReference.get(), R.style.VerifyDarkDialog).build()
        return agent.hasUpdate()
    }

    private var currentDialog: AppUpdateAgent? = null

    private fun buildDialog(
        context: Context, listener: UpdateCheckListener, cancelable: Boolean, message: String = ""
    ): AppUpdateAgent {
        val builder = AppUpdateAgent.Builder(context, R.style.VerifyDarkDialog)
        // An empty message leaves the builder's message unset, so the default text shows.
        if (message.isNotEmpty()) {
            builder.setMessage(message)
        }
        return builder.setListener(listener).setCancelable(cancelable).setCheckType(1).setTextColor(
            context.resources.getColor(R.color.coui_alert_dialog_content_text_color)
        ).build()
    }

    /**
     * Holds the context weakly, so a pending result does not keep it alive; once it is collected,
     * the follow-up dialog is skipped. The callback is kept strongly until the result arrives.
     */
    private class AutoCheckListener(
        private val contextRef: WeakReference<Context>,
        private val callback: (Boolean) -> Unit
    ) : UpdateCheckListener() {
        override fun onCheckResult(type: Int, versionCode: Int, found: Boolean) {
            super.onCheckResult(type, versionCode, found)
            // When type == 1 and no update is found, a second dialog replaces currentDialog, and its
            // CallbackListener can report to the same callback again, so callers may get more than
            // one result.
            if (type == 1 && found.not()) {
                contextRef.get()?.let {
                    currentDialog = buildDialog(it, CallbackListener(callback), false)
                    currentDialog?.checkForUpdate()
                }

            }
            // Runs after the branch above; the result is true only for type == 1 with an update found.
            callback.invoke(type == 1 && found)
        }
    }

    fun checkUpgradeAutomatically(context: Context, callback: (Boolean) -> Unit) {
        OLabLogger.warn(TAG, "auto check begin")
        val dialog = buildDialog(context, AutoCheckListener(WeakReference(context), callback), false)
        currentDialog = dialog
        currentDialog?.checkForUpdate()
    }

    private class CallbackListener(
        private val callback: (Boolean) -> Unit
    ) : UpdateCheckListener() {
        override fun onCheckResult(type: Int, versionCode: Int, found: Boolean) {
            super.onCheckResult(type, versionCode, found)
            callback.invoke(type == 1 && found)
        }
    }

    private class ManualCheckListener(
        private val callback: (Boolean, Int) -> Unit
    ) : UpdateCheckListener() {
        override fun onUpdateDeclined() {
            super.onUpdateDeclined()
            OLabLogger.warn(TAG, "onClickDownloadAndInstallNegativeButton")

        }

        override fun onCheckResult(type: Int, versionCode: Int, found: Boolean) {
            super.onCheckResult(type, versionCode, found)
            OLabLogger.warn(TAG, "onCheckResultBack")
            callback.invoke(type == 1 && found, versionCode)
        }
    }

    suspend fun checkUpgradeManually(context: Context, message: String, callback: (Boolean, Int) -> Unit) {
        OLabLogger.warn(TAG, "manual check begin")
        // This dialog is not stored in currentDialog, so dismiss() leaves it untouched.
        val manualDialog = buildDialog(context, ManualCheckListener(callback), true, message)
        // Show the dialog on the main thread after a short delay
        withContext(Dispatchers.Main) {
            delay(500)
            OLabLogger.warn(TAG, "manual check upgrade")
            manualDialog.checkForUpdate()
        }
    }

    fun dismiss() {
        // Does nothing when no dialog is tracked.
        currentDialog?.dismissDialog()
        currentDialog = null
    }
}
