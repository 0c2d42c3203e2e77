/*
 * Reports whether the privacy statement was accepted, read from ctaStatus on the UserPrefs that
 * Koin resolves at construction, and shows PrivacyStatementDialog with an optional callback.
 */
package com.heytap.lab.ui

import androidx.fragment.app.FragmentActivity
import com.heytap.lab.data.decision.UserPrefs
import org.koin.core.context.GlobalContext

class PrivacyDialogHelper() {
    private val privacyConfig: UserPrefs = GlobalContext.get().koin.get()
    fun isPrivacyAccepted(): Boolean {
        return privacyConfig.ctaStatus
    }

    fun showPrivacyStatement(activity: FragmentActivity, callback: (() -> Unit)?) {
        PrivacyStatementDialog(activity, true, callback).show()
    }
}
