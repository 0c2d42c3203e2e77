/*
 * Acts on each space-check result after dismissing the loading dialog and, when
 * shouldAutoOpenPanel is set, opening the mine panel. Only a Triple of the form (false, 1, …)
 * leads further. If the third value is true, a no-space toast shows and the activity finishes.
 * Otherwise a no-space dialog opens, and its result is stored in shouldResumeFromClearStorage.
 */
package com.heytap.lab.ringtone.ui

import androidx.lifecycle.Observer
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.NoSpaceDialogType
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastResourceWithContext

internal class SpaceCheckObserver(
    private val viewModel: RingtoneViewModel,
    private val activity: RingtoneEditActivity
) : Observer<Triple<Boolean, Int, Boolean>> {
    override fun onChanged(t: Triple<Boolean, Int, Boolean>) {
        handleSpaceCheck(t)
    }

    private fun handleSpaceCheck(it: Triple<Boolean, Int, Boolean>) {
        val loadingDialog = activity.loadingDialog
        loadingDialog?.dismiss()

        if (activity.shouldAutoOpenPanel) activity.showMineFragment()

        // Example: (false, 1, true) toasts and finishes, and (false, 1, false) shows the dialog.
        // (true, 1, …) and (false, 2, …) skip both.
        if (!it.first && it.second == 1) {
            if (it.third) {
                viewModel.showToastResourceWithContext(
                    resId = R.string.ringtone_no_space
                )
                activity.finish()
            } else {
                OLabLogger.warn("RingtoneEditActivity", "before clear space=${RingtoneStorage.availableInternalBytes()}")
                activity.showNoSpaceDialog(NoSpaceDialogType.FIRST_DECODE) {
                    activity.shouldResumeFromClearStorage = it
                }
            }
        }
        // Runs for every result, whichever branch above was taken.
        activity.triggerAutoDownload()
    }
}
