/*
 * Applies each save result. The loading dialog is dismissed every time, and the panel offset, tab
 * switch and toasts happen only while the result is unconsumed. Every successful delivery
 * refreshes the mine and library fragments. Because consumed is set at the end, a result delivered
 * again only refreshes the fragments, as happens when LiveData hands its last value to a new
 * observer.
 */
package com.heytap.lab.ringtone.ui

import androidx.lifecycle.Observer
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.repository.RingtonePrefs
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import org.koin.core.context.GlobalContext

internal class SavingStateObserver(
    private val viewModel: RingtoneViewModel,
    private val activity: RingtoneEditActivity
) : Observer<RingtoneViewModel.RingtoneSaveResult> {
    override fun onChanged(t: RingtoneViewModel.RingtoneSaveResult) {
        applySavingState(t)
    }

    private fun applySavingState(it: RingtoneViewModel.RingtoneSaveResult) {
        OLabLogger.warn("RingtoneEditActivity", "startObserve uiSavingState it.consumed=${it.consumed}")
        val loadingDialog = activity.loadingDialog
        loadingDialog?.dismiss()
        if (!it.consumed) {
            // Without a mine fragment the offset is 0f.
            val offset = activity.mineFragment?.calculateTotalHeight() ?: 0f
            activity.applyPanelOffset(offset)
        }
        if (it.succeed) {
            if (!it.consumed) {
                activity.binding.ringtoneLibraryViewPagerTabLayout.setCurrentItem(1)
                val prefs = GlobalContext.get().koin.get<RingtonePrefs>()
                // isNotFirstSave is read and then set, so the already-saved toast appears only for
                // the first successful save while the prefs keep the flag.
                if (!prefs.isNotFirstSave) {
                    prefs.showToastResourceWithContext(
                        resId = R.string.ringtone_already_saved
                    )
                    prefs.isNotFirstSave = true
                }
            }

            OLabLogger.warn("RingtoneEditActivity", "mRingtoneMineFragment=${activity.mineFragment}")
            activity.mineFragment?.updateAfterChanged(it.uriStr, it.iconResIdName, activity.navColors)
            activity.libraryFragment?.onPanelOpened()
        } else {
            // A failure toasts only once; a consumed failed result does nothing besides dismissing
            // the dialog.
            if (!it.consumed) {
                OLabLogger.warn("RingtoneEditActivity", "mRingtoneMineFragment ringtone_download_failed")
                viewModel.showToastResourceWithContext(
                    resId = R.string.ringtone_download_failed
                )
            }
        }
        it.consumed = true
    }

}
