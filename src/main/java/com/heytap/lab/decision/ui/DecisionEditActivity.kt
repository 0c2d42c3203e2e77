/*
 * Edits an existing decision. The decision id from the launching intent is loaded through the view
 * model, and one uiState stream does two jobs: type 0 fills the subject and option views, and any
 * other successful type returns the decision id and type to the caller and closes the screen. If
 * the user is logged out when a finishing state arrives, isNeedSyncData is set on UserPrefs.
 * Submit and back navigation each report an edit event code.
 */
package com.heytap.lab.decision.ui

import android.app.Activity
import android.content.Intent
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.decision.R
import com.heytap.lab.decision.databinding.ActivityDecisionEditBinding
import com.heytap.lab.decision.viewModel.DecisionEditViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.extensions.showToast
import com.heytap.lab.utils.track.StaticDcsManager
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class DecisionEditActivity :
    DecisionDataBaseActivity<DecisionEditViewModel, ActivityDecisionEditBinding>() {

    override val viewModel: DecisionEditViewModel by viewModel()
    /**
     * Only its isNeedSyncData flag is used here, and it is set only when a finishing state arrives
     * while the user is logged out.
     */
    private val uiController: UserPrefs = get()
    override fun observeData() {
        viewModel.uiState.observe(this) {
            // Every state, failed or not, clears the loading indicator that the delete click
            // starts.
            hideLoading()
            OLabLogger.warn(
                TAG,
                "mUiState  mSavedInstanceState = $mSavedInstanceState it.success = ${it.success} it.type = ${it.type} "
            )
            // type 0 means the entity was loaded for editing; any other type ends the screen
            if (mSavedInstanceState == null || !it.success || it.type == 0) {
                if (it.success) {
                    if (it.type != 0) {
                        if (AccountHelper.isLoggedIn().not()) {
                            uiController.isNeedSyncData = true
                        }
                        finishWithType(it.type)
                        finish()
                    } else {
                        OLabLogger.warn(TAG, "mUiState    fillViewData  it.decisionEntity = ${it.decisionEntity} ")
                        fillViewData(it.decisionEntity)
                    }
                } else {
                    // A failure whose message is null shows no toast.
                    it.showError?.let { error ->
                        showToast(error)
                    }
                }
            } else {
                // This branch runs only when the activity was recreated from saved state and a
                // successful non-zero type arrives, so a recreated screen still returns its result
                // and closes.
                if (AccountHelper.isLoggedIn().not()) {
                    uiController.isNeedSyncData = true
                }
                finishWithType(it.type)
                finish()
            }
        }
    }

    override fun updateView() {
        // The delete label calls saveDecision with the current login state, and the resulting
        // uiState hides this loading.
        mBinding.txtDecisionDel.setOnClickListener {
            showLoading(R.string.decision_del_loading)
            viewModel.saveDecision(AccountHelper.isLoggedIn())
        }
    }

    override fun initData() {
        // Without this extra nothing is loaded, so no state from loading arrives.
        intent.getStringExtra(PARAM_DECISION_ID)?.let {
            OLabLogger.warn(TAG, "initData   PARAM_DECISION_ID = $it ")
            viewModel.loadDecision(it)
        }
    }

    private fun fillViewData(decisionEntity: DecisionEntity?) {
        decisionEntity?.let {
            mBinding.etSubject.setText(it.subject)
            mBinding.optionRootView.removeAllViews()
            it.options.forEach {
                addOptionView(it, false)
            }
        }
        // This row is added even when the entity is null, so a blank option row always follows the
        // loaded ones; an entity with 2 options gives 3 rows.
        addOptionView("", false)
    }

    private fun finishWithType(type: Int?) {
        // The id is read from the view model's entity, so it is null if nothing was loaded.
        setResult(Activity.RESULT_OK, Intent().putExtra(
            PARAM_DECISION_ID, viewModel.decisionEntity?.decisionId).putExtra(
            PARAM_OPT_TYPE, type)
        )
    }

    override fun onSubmit() {
        // Only the subject is trimmed. collectOptions(false) is called twice, so the two view
        // model calls get separate lists.
        val subject = mBinding.etSubject.text?.trim().toString()
        viewModel.updateDecision(subject, collectOptions(false).map { it.option }.toMutableList(), AccountHelper.isLoggedIn())
        // Code 0 marks a submit; onNavigateBack reports 1 for the navigation button and 2 for
        // other back navigation.
        StaticDcsManager.reportEditDecision(0)
        viewModel.updateOptions(collectOptions(false).map { it.option }.toMutableList())
    }

    override fun onNavigateBack(isNavigationClick: Boolean) {
        if (isNavigationClick){
            StaticDcsManager.reportEditDecision(1)
        }else{
            StaticDcsManager.reportEditDecision(2)
        }
    }

    companion object {
        private const val TAG = "DecisionEditActivity"
        const val PARAM_DECISION_ID = "decisionId"
        const val PARAM_OPT_TYPE = "opt_type"
    }
}
