/*
 * Handles taps on the three-item list dialog shown after a recording. Item 0 runs the save
 * callback, item 1 runs the delete callback, and item 2 cancels. Save and delete each dismiss the
 * dialog, hand control back to RingtoneResManager while the activity's panel is being dismissed,
 * and report one event. Cancel instead reopens the record panel when none is attached.
 */
package com.heytap.lab.ringtone.ui

import android.content.DialogInterface
import com.garberex.appcompat.dialog.app.ColorListDialog
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.dcs.StaticDcsUtils

internal class ColorDialogClickListener(
    private val dialog: ColorListDialog,
    private val colors: IntArray,
    private val activity: RingtoneEditActivity,
    private val onSave: () -> Unit,
    private val onDelete: () -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        OLabLogger.warn("RingtoneEditActivity", "colorListDialog click position=$i")
        when (i) {
            0 -> {
                onSave.invoke()
                dialog.dismiss()
                // startFrom is set to RECORD first, then the current ringtone is passed to
                // backToMainFromPanel and onResume is called; the delete branch repeats these
                // three steps.
                if (activity.panelDismissing) {
                    RingtoneResManager.getInstance().startFrom = RingtoneResManager.StartFrom.RECORD
                    RingtoneResManager.getInstance().backToMainFromPanel(activity.currentRingtone)
                    RingtoneResManager.getInstance().onResume()
                }
                StaticDcsUtils.reportEventInt("20242004","event_save_record","save_record", 1)
            }
            1 -> {
                onDelete.invoke()
                dialog.dismiss()
                if (activity.panelDismissing) {
                    RingtoneResManager.getInstance().startFrom = RingtoneResManager.StartFrom.RECORD
                    RingtoneResManager.getInstance().backToMainFromPanel(activity.currentRingtone)
                    RingtoneResManager.getInstance().onResume()
                }
                StaticDcsUtils.reportEventInt("20242004","event_delete_record","delete_record", 1)
            }
            // Cancel reports no event, and it reopens the panel only when recordPanelFragment is
            // null. Positions other than 0 to 2 do nothing.
            2 -> {
                OLabLogger.warn("RingtoneEditActivity", "cancel mColorBottomSheetDialogFragment=${activity.recordPanelFragment}")
                dialog.dismiss()
                if (activity.recordPanelFragment == null) {
                    activity.triggerOpenRecordPanel()
                }
            }
        }
    }

}
