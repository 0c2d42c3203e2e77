package com.heytap.lab.decision.ui

import android.view.View
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.decision.databinding.ActivityDecisionEditBinding
import com.heytap.lab.decision.viewModel.DecisionAddViewModel
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.extensions.showToast
import com.heytap.lab.utils.track.StaticDcsManager
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Creates a decision: saved on the server first when signed in, else only on this device, to be
 * uploaded by the next sync.
 */
class DecisionAddActivity :
    DecisionDataBaseActivity<DecisionAddViewModel, ActivityDecisionEditBinding>() {

    override val viewModel: DecisionAddViewModel by viewModel()
    private val userPrefs: UserPrefs = get()

    override fun observeData() {
        viewModel.uiState.observe(this) {
            hideLoading()
            if (it.success) {
                if (AccountHelper.isLoggedIn().not()) {
                    // Saved only on this device, so the next entry while signed in uploads it.
                    userPrefs.isNeedSyncData = true
                }
                finish()
            } else {
                it.showError?.let { error ->
                    showToast(error)
                }
            }
        }
    }

    override fun updateView() {
        // A new decision has nothing to delete.
        mBinding.txtDecisionDel.visibility = View.GONE
    }

    override fun initData() {
        addOptionView("", false)
    }

    override fun onSubmit() {
        val subject = mBinding.etSubject.text?.trim().toString()
        val options = collectOptions(false).map { it.option }.toMutableList()
        // Type 1: the user's own decision, which a sync uploads.
        viewModel.saveDecision(
            DecisionEntity(subject = subject, options = options, type = 1),
            AccountHelper.isLoggedIn()
        )
        StaticDcsManager.reportCreateDecision(0)
    }

    override fun onNavigateBack(isNavigationClick: Boolean) {
        StaticDcsManager.reportCreateDecision(if (isNavigationClick) 1 else 2)
    }
}
