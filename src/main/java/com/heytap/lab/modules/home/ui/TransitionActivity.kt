/*
 * Shows a short in-between screen for a card before opening the card's router target. initData
 * asks the view model to load the card named by the intent extra. The observer stores the card in
 * mCard, fills the title, type and app-icon views, then starts the postponed enter transition and
 * fades the content in. Each onResume schedules a delayed runnable that navigates to the card's
 * router: a failed navigation shows a non-cancelable error dialog, and a successful one finishes
 * the activity. finishAfterTransition fades the content out and cancels any pending navigation.
 */
package com.heytap.lab.modules.home.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.databinding.ActivityTransitionBinding
import com.heytap.lab.modules.home.viewmodel.TransitionViewModel
import com.heytap.lab.utils.AppInfoUtils
import com.heytap.lab.utils.FontUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.router.LabRouter
import com.heytap.lab.utils.track.StaticDcsManager
import org.koin.androidx.viewmodel.ext.android.viewModel

class TransitionActivity : BaseVMActivity<TransitionViewModel, ActivityTransitionBinding>() {

    companion object {
        private const val TAG: String = "TransitionActivity"
        private const val KEY_CARD_ID: String = "cardId"
    }

    /**
     * Holds the card from the latest UI state. It is null until the view model emits, and while it
     * is null the runnable does nothing.
     */
    private var mCard: Card? = null

    override val viewModel: TransitionViewModel by viewModel()

    /**
     * Reads mCard when it runs, not when it is posted, so it uses the last card the observer
     * stored. If there is no card or router, nothing happens and the activity stays open.
     */
    private val runnable = Runnable {
        mCard?.router?.let { router ->
            var targetRouter = router
            if (mCard?.cardId == "KPSH00000020") {
                StaticDcsManager.reportRingtoneStartWay(0)
                targetRouter = Uri.parse(router).buildUpon().also {
                    it.appendQueryParameter("skip_ringtone_statement", "true")
                }.build().toString()
            }
            OLabLogger.warn(
                TAG,
                "Runnable router: $targetRouter"
            )
            // Falls back to an empty package name when the card has none.
            LabRouter.getInstance(this)
                .navigate(
                    targetRouter,
                    mCard?.packageName ?: "",
                    action = { state ->
                        if (!state && !isFinishing) {
                            showErrorDialog(this)
                        } else if (!isFinishing) {
                            finish()
                        }
                    }
                )

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_transition
    }

    override fun initData() {
        // The id is null when the extra is missing, and the view model then decides what state to
        // emit.
        viewModel.loadCard(intent.extras?.getString(KEY_CARD_ID))
        super.initData()
    }

    override fun initView() {
        FontUtils.fontResId?.let {
            mBinding.goOtherApp.setTextAppearance(it)
            mBinding.cardTitle.setTextAppearance(it)
            mBinding.cardType.setTextAppearance(it)
        }

        // Holds the entry animation until the observer has filled the views with card data, so
        // shared elements animate toward their final content.
        postponeEnterTransition()
    }

    override fun observeData() {
        viewModel.getUiState().observe(this) {
            mCard = it.homeCard
            it.homeCard?.let {
                OLabLogger.warn(
                    TAG,
                    "startObserve cardid = ${it.cardId}"
                )
                updateTransitionViews(it)
                updateCardType(it)
                updateCardTitle(it)
            }

            OLabLogger.warn(
                TAG,
                "mCard pkgName = ${mCard?.packageName}"
            )

            // Views are updated first, but the transition and fade start only while the activity
            // is still alive.
            if (isFinishing || isDestroyed) {
                OLabLogger.warn(
                    TAG,
                    "now activity isFinishing or isDestroyed , return"
                )
                return@observe
            }

            startPostponedEnterTransition()
            fadeBackground(true)
        }
    }

    private fun fadeBackground(isOpen: Boolean) {
        // With isOpen true, contentLayout fades from alpha 0 to 1 over 300 ms; with false, it
        // fades from 1 to 0.
        val startAlpha = if (isOpen) 0f else 1f
        val endAlpha = if (isOpen) 1f else 0f
        ObjectAnimator.ofFloat(mBinding.contentLayout, "alpha", startAlpha, endAlpha).apply {
            duration = 300
            start()
        }
    }

    private fun updateTransitionViews(card: Card) {
        val viewModel = viewModel
        // For a card belonging to this app, both icons and the "go to" label are hidden and the
        // title margins are cleared. Otherwise both app icons and the target app's name are shown.
        if (viewModel.isCurrentPackage(this, card.packageName)) {
            mBinding.startView.visibility = View.GONE
            mBinding.goOtherApp.visibility = View.GONE
            mBinding.endView.visibility = View.GONE

            (mBinding.cardTitle.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)

        } else {
            // The resolved value is used as the target package for the end icon and name, and the
            // start icon uses this app's own package. When the value is null, the views keep their
            // layout defaults.
            viewModel.resolveTransitionName(card)?.let {
                mBinding.startView.setImageDrawable(AppInfoUtils.getAppIcon(this, packageName))
                mBinding.endView.setImageDrawable(AppInfoUtils.getAppIcon(this, it))
                mBinding.goOtherApp.text = getString(R.string.transition_go_another_app) + "\"" + AppInfoUtils.getAppName(this, it) + "\""
            }
        }
    }

    private fun updateCardType(card: Card) {
        // The type label stays hidden unless the view model returns one.
        viewModel.getTransitionTypeLabel(card)?.let {
            mBinding.cardType.text = it
            mBinding.cardType.visibility = View.VISIBLE
        }
    }

    private fun updateCardTitle(card: Card) {
        mBinding.cardTitle.text = card.title
    }

    override fun onResume() {
        super.onResume()
        // Removing the callback first keeps repeated resumes from stacking navigations, so each
        // resume restarts the 1500 ms wait.
        mBinding.cardTitle.removeCallbacks(runnable)
        mBinding.cardTitle.postDelayed(runnable, 1500)
    }

    private fun showErrorDialog(context: Context) {
        // The dialog cannot be cancelled, so its button is the only exit. The button goes through
        // finishAfterTransition so the fade-out and callback removal still run.
        val builder = COUIAlertDialog.Builder(context, R.style.DialogDarkTheme)
        builder.setTitle(
                BaseApp.INSTANCE.resources.getString(R.string.error_dialog_title)
            )
            .setMessage(
                BaseApp.INSTANCE.resources.getString(R.string.error_dialog_message)
            )
            .setPositiveButton(
                BaseApp.INSTANCE.resources.getString(R.string.error_dialog_button)
            ) { _, _ ->
                finishAfterTransition()
            }
            .setCancelable(false)
            .create()
            .show()
        StaticDcsManager.reportToastWay(5)
    }

    override fun finishAfterTransition() {
        fadeBackground(false)
        // Cancels the delayed navigation so it cannot fire after the screen starts closing.
        mBinding.cardTitle.removeCallbacks(runnable)
        super.finishAfterTransition()
    }
}
