/*
 * Routes the user onward from a dispatch screen. initView asks PrivacyDialogHelper about privacy
 * acceptance, then either places DisPatchFragment into content_view or shows the statement. The
 * statement callback and the fragment's delayed runnable both end in startRingtoneEdit followed by
 * finish, so this activity only hands off to RingtoneEditActivity.
 */
package com.heytap.lab.modules.home.ui

import android.content.Intent
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.databinding.ActivityDispatchBinding
import com.heytap.lab.modules.home.viewmodel.DisPatchViewModel
import com.heytap.lab.ringtone.ui.RingtoneEditActivity
import com.heytap.lab.ui.PrivacyDialogHelper
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.nearx.track.TrackManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DisPatchActivity : BaseVMActivity<DisPatchViewModel, ActivityDispatchBinding>() {

    companion object {

    }

    private val fragment: DisPatchFragment by lazy {
        DisPatchFragment()
    }
    private val statementHelper: PrivacyDialogHelper by lazy {
        PrivacyDialogHelper()
    }

    override val viewModel: DisPatchViewModel by lazy {
        getViewModel()
    }

    override fun observeData() {

    }

    override fun initView() {
        showStatementOrFragment()
    }

    private fun showStatementOrFragment() {
        // When isPrivacyAccepted() returns false the fragment is shown, and when it returns true
        // the statement dialog is shown instead.
        if (!statementHelper.isPrivacyAccepted()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_view, fragment)
                .commit()

        } else {
            // Runs when the statement callback fires. The editor is started before finish, and
            // overridePendingTransition follows startActivity so the exit animation applies to
            // this switch.
            statementHelper.showPrivacyStatement(this) {
                TrackManager.setDebug(true)
                startRingtoneEdit()
                overridePendingTransition(0, R.anim.activity_statement_exit);
                finish()
            }
        }
    }

    /**
     * This is public because DisPatchFragment calls it by casting its host. It passes
     * skip_ringtone_statement=true and reports start way 2 after launching.
     */
    fun startRingtoneEdit() {
        val intent = Intent()
        intent.setClass(this, RingtoneEditActivity::class.java)
        intent.putExtra("skip_ringtone_statement", true)
        startActivity(intent)
        StaticDcsManager.reportRingtoneStartWay(2)
    }

    override fun getLayoutResId() = R.layout.activity_dispatch

}
