/*
 * Routes an incoming deep-link intent to one of two fragments in R.id.content_view, after an
 * optional privacy statement step, and closes itself when the intent has no URI. The
 * ringtoneEditStarted flag is set by startRingtoneEditActivity or setRingtoneEditStarted. finish()
 * reads it to decide whether to also call finishAllTasks. DisPatchFragment triggers the launch by
 * calling startRingtoneEditActivity on this activity.
 */
package com.heytap.lab.ringtone.ui

import android.content.Intent
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.databinding.ActivityDispatchBinding
import com.heytap.lab.ringtone.viewmodel.DisPatchViewModel
import com.heytap.lab.ui.PrivacyDialogHelper
import com.heytap.lab.utils.OLabLogger
import com.heytap.nearx.track.TrackManager
import org.koin.androidx.viewmodel.ext.android.viewModel

class DisPatchActivity : BaseVMActivity<DisPatchViewModel, ActivityDispatchBinding>() {

    companion object

    private val statementHelper by lazy { PrivacyDialogHelper() }
    private val deepLinkFragment by lazy { DeepLinkFragment() }
    private val dispatchFragment by lazy { DisPatchFragment() }
    override val viewModel by viewModel<DisPatchViewModel>()
    /**
     * finish() reads this flag, so it must be set before finish() runs.
     */
    private var ringtoneEditStarted = false
    override fun initView() {
        checkStatementThenDispatch()
    }

    override fun getLayoutResId(): Int = R.layout.activity_dispatch

    override fun observeData() {
    }

    /**
     * isPrivacyAccepted() 为 true 时先显示隐私声明，回调后再加载分发内容；否则直接加载分发内容
     */
    private fun checkStatementThenDispatch() {
        if (statementHelper.isPrivacyAccepted()) {
            statementHelper.showPrivacyStatement(this) {
                TrackManager.setDebug(true)
                loadContentFragment()
            }
        } else {
            loadContentFragment()
        }
    }

    private fun loadContentFragment() {
        // If the intent or its URI is null, the elvis branch calls finish(). Because data is null,
        // finishAllTasks is then skipped.
        intent?.data?.let { uri ->
            OLabLogger.warn("DisPatchActivity", "checkUri   mUri = $uri ")
            // Only from=OVoiceSkill selects DisPatchFragment. Any other value, or a missing "from"
            // parameter (which gives null), selects DeepLinkFragment.
            when (uri.getQueryParameter("from")) {
                "OVoiceSkill" -> {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content_view, dispatchFragment)
                        .commit()
                }

                else -> {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content_view, deepLinkFragment)
                        .commit()
                }
            }
        } ?: finish()
    }

    fun setRingtoneEditStarted(started: Boolean) {
        this.ringtoneEditStarted = started
    }

    fun startRingtoneEditActivity() {
        // Any exception thrown while building or starting the intent is caught here, for example
        // ActivityNotFoundException from startActivity.
        runCatching {
            Intent().apply {
                putExtra("from", "DispatchActivity")
                putExtra("skip_ringtone_statement", true)
                setClass(this@DisPatchActivity, RingtoneEditActivity::class.java)
                startActivity(this)
            }
        }.onSuccess {
            // This is assigned before finish() so that the overridden finish() sees true and skips
            // finishAllTasks.
            ringtoneEditStarted = true
            finish()
        }.onFailure { error ->
            OLabLogger.error("DisPatchActivity", "startRingtoneEditActivity failed: ${error.message}")
            // 跳转失败不影响应用继续运行
        }
    }

    override fun finish() {
        super.finish()
        // 通过带数据的 Intent 启动且未跳转到铃声编辑页时
        val shouldFinishAllTasks = intent?.data != null && !ringtoneEditStarted
        // For example, a deep link that is left without ever reaching the edit screen has non-null
        // data and a false flag, so finishAllTasks runs.
        if (shouldFinishAllTasks) {
            finishAllTasks()
        }
    }
}
