/*
 * Runs when the record fragment is destroyed. It dismisses and forgets any open record panel. If
 * skipSave is set, it clears the flag and has the resource manager return to the main screen from
 * the panel with the current ringtone, marked as started from recording. It then restores the
 * no-title theme.
 */
package com.heytap.lab.ringtone.ui

import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.utils.OLabLogger

class RecordDestroyAction(private val recordFragment: RingtoneRecordFragment, private val activity: RingtoneEditActivity) :
    Function0<Unit> {
    override fun invoke() {
        activity.recordPanelFragment?.let { panel ->
            panel.dismiss()
            activity.recordPanelFragment = null
        }
        OLabLogger.warn("RingtoneEditActivity", "recordFragmentDestroyListener mClickFinishBtn=${recordFragment.skipSave}")
        if (recordFragment.skipSave) {
            // The flag is reset before use, so a later destroy without a new request skips this
            // branch.
            recordFragment.skipSave = false
            RingtoneResManager.getInstance().startFrom = RingtoneResManager.StartFrom.RECORD
            RingtoneResManager.getInstance().backToMainFromPanel(activity.currentRingtone)
            RingtoneResManager.getInstance().onResume()
        }
        activity.setTheme(R.style.RingtoneNoTitleTheme)
    }
}
