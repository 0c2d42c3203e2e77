/*
 * When the record panel is dragged, runs the activity's record action. That action marks the panel
 * as dismissing, pauses recording, shows the finish-or-delete exit dialog, then dismisses the
 * panel.
 */
package com.heytap.lab.ringtone.ui

import com.garberex.appcompat.dialog.panel.OnPanelDragListener
import com.heytap.lab.utils.OLabLogger

class PanelDragListener(private val recordFragment: RingtoneRecordFragment, private val activity: RingtoneEditActivity):
    OnPanelDragListener {
    override fun onDragging(): Boolean {
        OLabLogger.warn("RingtoneEditActivity", "setPanelDragListener")
        activity.triggerRecordAction {
            activity.panelDismissing = true
            recordFragment.doPause()
            activity.triggerExitDialog(recordFragment.context, { recordFragment.doFinish() }, { recordFragment.doDelete() })
            activity.recordPanelFragment?.let { panel ->
                panel.dismiss()
                // Clearing the reference stops later handlers, such as RecordDestroyAction, from
                // dismissing the same panel again.
                activity.recordPanelFragment = null
            }
        }
        return true
    }
}
