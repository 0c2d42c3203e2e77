/*
 * Supplies a new PrivacyDialogHelper each time it is invoked.
 */
package com.heytap.lab.ringtone.ui

import com.heytap.lab.ui.PrivacyDialogHelper

object PanelContentFactory: () -> PrivacyDialogHelper {
    override fun invoke(): PrivacyDialogHelper {
        return PrivacyDialogHelper()
    }
}
