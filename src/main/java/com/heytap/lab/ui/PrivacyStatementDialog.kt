/*
 * Shows a full-page bottom-sheet statement in one of two modes chosen by mIsPrivacyDialog: the
 * privacy notice, or the restricted-personal notice shown after the user declines it. Exit and
 * back presses swap between the two modes by dismissing the current dialog and showing a new
 * instance with the opposite flag and the same callback; in the remaining cases they finish the
 * host activity. Confirming in either mode writes one flag to the Koin-provided UserPrefs and then
 * runs mAgreeCallback. The policy phrase inside the statement text becomes a clickable span that
 * opens a system statement page.
 */
package com.heytap.lab.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.garberex.appcompat.widget.COUIFullPageStatement
import com.heytap.lab.base.R
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.ApplicationUtil

class PrivacyStatementDialog(
    private val mActivity: Activity,
    private val mIsPrivacyDialog: Boolean,
    private val mAgreeCallback: (() -> Unit)?
) : COUIBottomSheetDialog(mActivity, R.style.StatementSheetDialog) {

    companion object {
        private const val TAG = "PrivacyStatementDialog"
    }

    // Resolved eagerly from the Koin root scope
    private val privacyConfig: UserPrefs =
        org.koin.core.context.GlobalContext.get().koin.get<UserPrefs>()

    /**
     * Both branches assign every value below, so the zero and null starting values are never used.
     */
    init {
        val statementProtectText =
            context.getString(R.string.personal_msa_policy_olab)
        var title = 0
        var buttonTextLeft = 0
        var buttonTextRight = 0
        var statementSentence: String? = null

        if (mIsPrivacyDialog) {
            title = R.string.ringtone_user_notice
            buttonTextLeft = R.string.privacy_statement_msg_7
            buttonTextRight = R.string.statement_agree_use
            // The policy phrase is inserted into the sentence here so that the indexOf search
            // below can find it and turn it into a link.
            statementSentence = String.format(
                context.getString(R.string.privacy_statement_msg_6),
                *arrayOf(context.getString(R.string.app_name), statementProtectText)
            )
        } else {
            title = R.string.privacy_statement_personal_restricted_title
            buttonTextLeft = R.string.statement_quit
            buttonTextRight = R.string.privacy_statement_personal_restricted_enter
            statementSentence = String.format(
                context.getString(R.string.privacy_statement_personal_restricted_msg),
                statementProtectText
            )
        }

        setCanceledOnTouchOutside(false)
        val statementPage = COUIFullPageStatement(mActivity)
        setContentView(statementPage)
        val statementListener: StatementListener = StatementListener()
        // Dragging is turned off and the drag handle hidden, so the sheet can only be closed
        // through its buttons or the back key.
        behavior.isDraggable = false
        val panelLayout = getPanelView()
        if (panelLayout != null && panelLayout.dragView != null) {
            panelLayout.dragView.setVisibility(View.INVISIBLE)
        }
        if (window != null && window!!.getDecorView() != null) {
            window!!.getDecorView().setBackgroundColor(Color.WHITE)
        }
        statementPage.setTitleText(statementPage.context.getText(title))
        statementPage.setExitButtonText(statementPage.context.getText(buttonTextLeft))
        statementPage.setButtonText(statementPage.context.getText(buttonTextRight))
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan added
        // below.
        statementPage.appStatement.movementMethod = LinkMovementMethod.getInstance()
        statementPage.setAppStatement(statementSentence)
        statementPage.setButtonListener(statementListener)

        val appStatement = statementPage.appStatement
        val spanString = appStatement.text
        // The search runs on the text the view actually shows. If the format string has no slot
        // for the phrase, the index is -1, no link is added, and the miss is logged.
        val protectIndex = spanString.indexOf(statementProtectText)
        if (protectIndex >= 0) {
            val stringBuild = SpannableStringBuilder(spanString)
            stringBuild.setSpan(
                LinkSpan(0),
                protectIndex,
                protectIndex + statementProtectText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The text is set a second time because the span is applied to a copy of the text, not
            // to the view's own text.
            statementPage.setAppStatement(stringBuild)
        } else {
            OLabLogger.error(TAG, "init LINK index not found: $protectIndex")
        }
    }

    /**
     * In privacy mode, back closes the host activity. In restricted mode, back returns to the
     * privacy dialog, just as Exit does in the other direction.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (mIsPrivacyDialog) {
            if (!mActivity.isFinishing()) {
                mActivity.finish()
            }
        } else {
            dismiss()
            PrivacyStatementDialog(mActivity, true, mAgreeCallback).show()
        }
    }

    private inner class StatementListener : COUIFullPageStatement.ButtonListener {
        override fun onExitClick() {
            if (mIsPrivacyDialog) {
                dismiss()
                PrivacyStatementDialog(mActivity, false, mAgreeCallback).show()
            } else {
                if (!mActivity.isFinishing()) {
                    mActivity.finish()
                }
            }
        }

        override fun onConfirmClick() {
            dismiss()
            if (mIsPrivacyDialog) {
                // Each mode clears only its own flag, so agreeing in restricted mode leaves
                // ctaStatus unchanged.
                privacyConfig.ctaStatus = false
            } else {
                privacyConfig.personalStatus = false
            }
            mAgreeCallback?.invoke()
        }
    }

    private inner class LinkSpan(private val mLinkType: Int) :
        com.garberex.appcompat.widget.TintedLinkSpan(mActivity) {
        override fun onClick(widget: View) {
            when (mLinkType) {
                0 -> {
                    // Repeated taps in quick succession are dropped, so the statement page is not
                    // launched several times.
                    if (DoubleClickGuard.isDoubleClick()) {
                        return
                    }
                    val appUtil = ApplicationUtil
                    var intent: Intent? = appUtil.getIntentForAction(
                        mActivity, "com.coloros.bootreg.activity.statementpage"
                    )
                    // The second action is tried only when the first one does not resolve. If
                    // neither resolves, the tap does nothing.
                    if (intent == null) {
                        intent = appUtil.getIntentForAction(
                            mActivity, "com.oplus.bootreg.activity.statementpage"
                        )
                    }
                    if (intent == null) {
                        return
                    }
                    intent.putExtra(
                        "statement_intent_flag",
                        2
                    )
                    // startActivity can still throw here, for example when the target cannot be
                    // started, so the failure is logged instead of crashing the dialog.
                    try {
                        mActivity.startActivity(intent)
                    } catch (e: Exception) {
                        OLabLogger.error(
                            TAG,
                            "CustomClickableSpan::onClick ERROR: " + e.message
                        )
                    }
                }

                else -> OLabLogger.error(
                    TAG,
                    "CustomClickableSpan::onClick mLinkType: $mLinkType"
                )
            }
        }
    }
}
