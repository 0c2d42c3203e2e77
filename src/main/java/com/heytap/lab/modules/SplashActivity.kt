/*
 * Picks the launch path once the layout is set up. On devices whose manufacturer string matches
 * and that run Android 10 or later, it consults the privacy helper and either shows the statement
 * or, after a short pause, opens HomeActivity. On every other device it shows a non-cancelable
 * dialog whose only button quits the process. The decision runs in a main-thread coroutine held in
 * flowJob, which back press and destruction both cancel so a pending delay cannot navigate after
 * the screen is gone.
 */
package com.heytap.lab.modules

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.addon.version.BuildVersion
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseActivity
import com.heytap.lab.modules.home.ui.HomeActivity
import com.heytap.lab.ui.PrivacyDialogHelper
import com.heytap.lab.utils.OLabLogger
import com.heytap.nearx.track.TrackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class SplashActivity : BaseActivity() {

    companion object

    /**
     * Assigned only in initView and null before that, so the cancel calls use a safe call.
     */
    private var flowJob: Job? = null
    private val statementHelper: PrivacyDialogHelper by lazy {
        PrivacyDialogHelper()
    }

    override fun getLayoutResId(): Int {
        return com.heytap.lab.R.layout.activity_splash
    }

    override fun initView() {
        // Dispatchers.Main keeps the dialogs and startActivity on the UI thread, and the returned
        // Job is what lets the lifecycle callbacks stop the pending delay.
        flowJob = launch(Dispatchers.Main) {
            OLabLogger.warn("SplashActivity", "Android version is " + Build.VERSION.SDK_INT)
            if (Build.MANUFACTURER.equals("oppo", true) && BuildVersion.isAndroid10OrLater()) {
                showStatementDialog()
                // When privacy is not accepted, showStatementDialog showed nothing, so after
                // delay(1000), which is one second, the screen goes straight to HomeActivity and
                // finishes.
                if (!statementHelper.isPrivacyAccepted()) {
                    delay(1000)
                    navigateToHome()
                    finish()
                }
            } else {
                showFirstRunDialog()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        flowJob?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        flowJob?.cancel()
    }

    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("isColdBoot", true)
        startActivity(intent)
        // An enter animation of 0 means none, so only the splash exit animation plays.
        overridePendingTransition(0, R.anim.anim_splash_exit)
    }

    private fun showFirstRunDialog() {
        COUIAlertDialog.Builder(this, com.heytap.lab.R.style.DialogDarkTheme)
            .setTitle(R.string.home_first_run_title)
            .setMessage(
                this.getString(
                    R.string.home_first_run_msg,
                    " 7.0"
                )
            )
            .setNegativeButton(com.heytap.lab.R.string.statement_quit) { _, _ ->
                exitApp()
            }
            .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acting on ACTION_DOWN alone reacts once per press rather than on both down
                    // and up. False is returned either way, so the key is never reported as
                    // handled.
                    if (event.action === KeyEvent.ACTION_DOWN) {
                        exitApp()
                    }
                    return@OnKeyListener false
                }
                false
            })
            .setCancelable(false).create().show()
    }

    private fun exitApp() {
        finish()
        // finish() closes this activity first, then exitProcess(0) ends the whole process with
        // status 0.
        exitProcess(0)
    }

    private fun showStatementDialog() {
        if (statementHelper.isPrivacyAccepted()) {
            // When the helper invokes this callback, it turns on tracking debug mode and opens
            // home. Its own exit animation then overrides the one set in navigateToHome.
            statementHelper.showPrivacyStatement(this) {
                TrackManager.setDebug(true)
                navigateToHome()
                overridePendingTransition(0, R.anim.activity_statement_exit)
                finish()
            }
        }
    }
}
