/*
 * Mirrors the record panel's state on the edit screen. IDLE clears isRecording and animates the
 * volume view and right nav colour back to their resting values. FINISH is handled only while
 * isRecording is false. It puts RingtoneResManager into record-edit mode, shows the elapsed time
 * on the record label and plays the reverse animations. activity.pendingSelection links the two
 * branches: FINISH sets it and IDLE collapses from it. Any other state, and null, is ignored.
 */
package com.heytap.lab.ringtone.ui

import android.view.View
import androidx.lifecycle.Observer
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RecordManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastResourceWithContext

internal class RecordPanelObserver(
    private val viewModel: RingtoneViewModel,
    private val activity: RingtoneEditActivity
) : Observer<RingtoneRecordFragment.RecordState> {
    override fun onChanged(t: RingtoneRecordFragment.RecordState?) {
        onRecordPanelState(t)
    }
    private fun onRecordPanelState(recordState: RingtoneRecordFragment.RecordState?) {
        OLabLogger.warn("RingtoneEditActivity", "RecordPanelState=$recordState")
        when (recordState) {
            RingtoneRecordFragment.RecordState.IDLE -> {
                activity.isRecording = false

                with(RingtoneCommonUtils) {
                    // A volume view of height 0 is neither paused nor animated; otherwise its
                    // background animates from pendingSelection down to 0.
                    if (activity.binding.ringtoneEditVolume.height != 0) {
                        activity.binding.ringtoneEditVolume.onPause()
                        animateBackground(activity.binding.ringtoneEditVolume, activity.pendingSelection, 0)
                    }
                    // The colour runs from the left nav colour to the right one, the reverse of
                    // the FINISH branch.
                    animateArgbColor(
                        activity.binding.ringtoneNavRight,
                        activity.resources.getColor(R.color.ringtone_nav_left_color, null),
                        activity.resources.getColor(R.color.ringtone_nav_right_color, null)
                    )
                    activity.binding.ringtoneTxtRecord.apply { text = activity.resources.getText(R.string.ringtone_txt_record) }
                }

                activity.binding.ringtoneNavSeparator.visibility = View.INVISIBLE
            }
            RingtoneRecordFragment.RecordState.FINISH -> {
                // isRecording acts as a guard: a repeated FINISH before the next IDLE changes
                // nothing. The mode switch, animations and toast therefore run once per recording.
                if (!activity.isRecording) {
                    activity.isRecording = true
                    with(RingtoneResManager.getInstance()) {
                        isRecordEditMode = true
                        changeInstrumentNum()
                    }

                    activity.setTheme(R.style.RingtoneNoTitleTheme)

                    activity.binding.ringtoneTxtRecord.apply {
                        // The label shows RecordManager.elapsedTime divided by ten, in parentheses
                        // with an "s" suffix.
                        text = "${activity.resources.getText(R.string.ringtone_txt_record)}(${RecordManager.elapsedTime / 10}s)"
                    }
                    // The speed view's current height is saved here. It is the end value of the
                    // expand animation below and the start value of the collapse in IDLE.
                    activity.pendingSelection = activity.binding.ringtoneEditSpeed.layoutParams.height
                    activity.binding.ringtoneEditVolume.stop()
                    activity.binding.ringtoneEditVolume.start()
                    activity.binding.ringtoneEditSpeed.handleResume()
                    activity.binding.ringtoneNavSeparator.visibility = View.VISIBLE

                    with(RingtoneCommonUtils) {

                        animateBackground(activity.binding.ringtoneEditVolume, 0, activity.pendingSelection, 200L)
                        animateArgbColor(
                            activity.binding.ringtoneNavRight,
                            activity.resources.getColor(R.color.ringtone_nav_right_color, null),
                            activity.resources.getColor(R.color.ringtone_nav_left_color, null)
                        )
                    }

                    viewModel.showToastResourceWithContext(
                        resId = R.string.ringtone_save_toast
                    )
                }
            }
            else -> {}
        }
    }
}
