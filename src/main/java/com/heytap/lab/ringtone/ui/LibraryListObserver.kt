/*
 * Reacts to each new library list and stores it on the activity. Every index gets a fresh download
 * LiveData that starts decoding once a download reports readyToDecode. Each item's unique work,
 * keyed by its path, is also watched, and running downloads are tracked in
 * RingtoneViewModel.sharedNames. When tracked work returns from RUNNING to ENQUEUED it is
 * cancelled, with a failure toast and an item refresh if its progress asks for one. The auto
 * download is triggered only after all these observers are registered.
 */
package com.heytap.lab.ringtone.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.RingtoneUiModel
import com.heytap.lab.ringtone.utils.DownloadWorker
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastResourceWithContext

internal class LibraryListObserver(
    private val viewModel: RingtoneViewModel,
    private val activity: RingtoneEditActivity
) : Observer<List<MyRingtoneInfo>> {
    override fun onChanged(t: List<MyRingtoneInfo>) {
        observeLibraryList(t)
    }

    private fun observeLibraryList(it: List<MyRingtoneInfo>) {
        activity.libraryItemList = it

        // Each emission puts a new MutableLiveData at every index from 0 to size-1 and observes it
        // on the activity's lifecycle; entries at higher indices are left as they were.
        for (i in it.indices) {
            DownloadWorker.liveDataByPosition.put(i, MutableLiveData())
            val data = DownloadWorker.liveDataByPosition.get(i)
            data?.observe(activity) { model ->
                if (model.readyToDecode == true) {
                    OLabLogger.warn("RingtoneEditActivity", "mLibraryList decodeRes when MAX_PROGRESS")
                    activity.viewModel.decodeRingtoneRes(model.name, model.position)
                }
            }
        }

        it.forEachIndexed { _, myItem ->
            WorkManager.getInstance(BaseApp.INSTANCE)
                .getWorkInfosForUniqueWorkLiveData(myItem.path)
                .observe(activity) {
                    OLabLogger.warn("RingtoneEditActivity", "workInfo =$it it=$myItem")
                    // The path is added once, on the first RUNNING state seen. The ENQUEUED check
                    // below therefore acts only on work that has run. Only the first WorkInfo is
                    // examined.
                    if (it.isNotEmpty() && it[0].state == WorkInfo.State.RUNNING && myItem.path !in RingtoneViewModel.sharedNames) RingtoneViewModel.sharedNames.add(
                        myItem.path
                    )
                    if (it.isNotEmpty()) {
                        if (it[0].state == WorkInfo.State.ENQUEUED) {
                            if (myItem.path in RingtoneViewModel.sharedNames) {
                                RingtoneViewModel.sharedNames.remove(myItem.path)
                                // canToast defaults to false and position to -1. Example: the work
                                // for index 3 goes RUNNING, then ENQUEUED with canToast true and
                                // position 3. Its path leaves sharedNames, the failure toast
                                // shows, item 3 is refreshed and the work is cancelled.
                                if (it[0].progress.getBoolean("canToast", false)) {
                                    OLabLogger.warn("RingtoneEditActivity", "canToast")
                                    viewModel.showToastResourceWithContext(
                                        resId = R.string.ringtone_download_failed
                                    )
                                    activity.libraryFragment?.updateItemState(
                                        it[0].progress.getInt("position", -1)
                                    )
                                }
                                // A download that stopped running is given up; a work that has
                                // not started yet keeps its place.
                                WorkManager.getInstance(BaseApp.INSTANCE).cancelUniqueWork(myItem.path)
                            }
                        }
                    }
                }
        }
        activity.triggerAutoDownload()
    }

}
