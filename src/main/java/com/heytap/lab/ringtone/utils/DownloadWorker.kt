/*
 * Makes a named ringtone's resources available on disk as a WorkManager job. A cached zip is
 * simply unzipped; otherwise the ringtone is fetched through the remote repository, streamed into
 * a ".download" file, renamed to a zip and unzipped. While downloading, it pushes RingtoneUiModel
 * snapshots to the LiveData registered for the caller's list position, always on the main thread.
 * Outcomes reported through the storage callbacks are carried in a local flag, which picks
 * Result.success or Result.failure at the end.
 */
package com.heytap.lab.ringtone.utils

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.heytap.lab.data.api.Result2
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.RingtoneUiModel
import com.heytap.lab.ringtone.repository.RingtoneRemoteRepository
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import java.io.File

class DownloadWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Resolved from the global Koin container when the worker is constructed, so Koin must already
     * be started before WorkManager creates this worker.
     */
    private val repository: RingtoneRemoteRepository = GlobalContext.get().koin.get<RingtoneRemoteRepository>()

    /**
     * Runs the worker's coroutines on RingtoneViewModel's executor rather than the default worker
     * dispatcher; each read of this getter wraps that executor in a new dispatcher.
     */
    override val coroutineContext: CoroutineDispatcher
        get() = RingtoneViewModel.executor.asCoroutineDispatcher()

    companion object {
        // Shared by every worker instance and keyed by list position; a position with no
        // registered LiveData silently receives no state updates.
        val liveDataByPosition = mutableMapOf<Int, MutableLiveData<RingtoneUiModel>>()
    }

    override suspend fun doWork(): Result = coroutineScope {
        val ringtoneName = inputData.getString("ringtoneName")
        // Falls back to position 1 when the caller supplied none.
        val position = inputData.getInt("position", 1)
        val canToast = inputData.getBoolean("canToast", false)
        OLabLogger.warn("DownloadWorker", "doWork ringtoneName=$ringtoneName")

        // Progress is set before the null check, so observers can match position and canToast to
        // this job even when it fails immediately.
        setProgress(Data.Builder().putBoolean("canToast", canToast).putInt("position", position).build())

        if (ringtoneName == null) {
            return@coroutineScope Result.failure()
        }

        // The cached path reports success whatever unzipRingtone returns, and publishes no UI
        // state.
        if (RingtoneStorage.isZipCached(ringtoneName)) {
            // For ringtoneName "abc" this unzips ringtoneResourcesDir/abc.zip.
            RingtoneStorage.unzipRingtone(RingtonePaths.ringtoneResourcesDir + File.separator + ringtoneName + ".zip")
            return@coroutineScope Result.success()
        }

        download(ringtoneName, position, canToast)
    }

    private suspend fun download(
        ringtoneName: String,
        position: Int,
        canToast: Boolean
    ): Result {
        OLabLogger.warn("DownloadWorker", "download ringtoneName=$ringtoneName")
        // Only the callbacks change this flag; it starts false, so a null body, or an unzip that
        // returns false, ends in failure.
        var ret = false
        publishState(
            isDownloaded = false,
            isDownloading = true,
            isPlaying = false,
            ringtoneName = ringtoneName,
            downloadProgress = 0,
            position = position
        )
        // The fetch itself is started on the main dispatcher; the copy that follows runs back on
        // the worker's executor.
        val result = withContext(Dispatchers.Main) {
            repository.fetchRingtone(RingtoneStorage.buildRingtonePath(ringtoneName))
        }
        when (result) {
            is Result2.Success -> {
                val output = File(RingtonePaths.ringtoneResourcesDir + File.separator + "$ringtoneName.download")
                // When the body is null, nothing is published after the initial downloading state,
                // and the job fails.
                result.data?.let {
                    RingtoneStorage.copyWithProgress(
                        source = it,
                        file = output,
                        onProgress = { downloadProgress ->
                            publishState(
                                isDownloaded = false,
                                isDownloading = true,
                                isPlaying = false,
                                ringtoneName = ringtoneName,
                                downloadProgress = downloadProgress,
                                position = position
                            )
                        },
                        onSuccess = { path ->
                            val zipFileName = RingtoneStorage.renameToZip(path)
                            if (RingtoneStorage.unzipRingtone(zipFileName)) {
                                // The completed state at 100 percent is published only when
                                // unzipping succeeds; a failed unzip leaves the UI showing the
                                // last progress value.
                                publishState(
                                    isDownloaded = true,
                                    isDownloading = false,
                                    isPlaying = false,
                                    ringtoneName = ringtoneName,
                                    downloadProgress = 100,
                                    position = position,
                                    isDownloadSucceeded = true
                                )
                                // This is the only place that makes the worker return success
                                // after a fresh download.
                                ret = true
                            }
                            OLabLogger.warn(
                                "DownloadWorker",
                                "download onFinished=$ringtoneName"
                            )
                        },
                        onError = { message ->
                            publishState(
                                isDownloaded = false,
                                isDownloading = false,
                                isPlaying = false,
                                ringtoneName = ringtoneName,
                                position = position,
                                isDownloadFailed = true
                            )
                            withContext(Dispatchers.Main) {
                                // The toast has to be shown from the main dispatcher, and only
                                // when the caller allowed it through canToast.
                                OLabLogger.warn("downloadWorker", "onFailed")
                                if (canToast) {
                                    showToastResourceWithContext(
                                        resId = R.string.ringtone_download_failed
                                    )
                                }
                            }
                            OLabLogger.warn("DownloadWorker", message)
                            ret = false
                            OLabLogger.error("DownloadWorker", "onFailed =$ringtoneName")
                        }
                    )
                }
            }
            else -> {
                // Any result other than Result2.Success marks the item as failed, and it never
                // reaches the storage layer.
                publishState(
                    isDownloaded = false,
                    isDownloading = false,
                    isPlaying = false,
                    ringtoneName = ringtoneName,
                    position = position,
                    isDownloadFailed = true
                )
                // Both the toast and the flag assignment run on the main dispatcher here; ret
                // already holds false at this point.
                withContext(Dispatchers.Main) {
                    if (canToast) {
                        showToastResourceWithContext(
                            resId = R.string.ringtone_download_failed
                        )
                    }
                    ret = false
                }
            }
        }
        // Maps the flag to WorkManager's terminal result, which ends the work without retrying.
        return if (ret) Result.success() else Result.failure()
    }

    // Posts the new state to the LiveData registered for this list position on the main thread.
    private suspend fun publishState(
        isDownloaded: Boolean = false,
        isDownloading: Boolean = false,
        isPlaying: Boolean = true,
        ringtoneName: String,
        downloadProgress: Int = 0,
        position: Int,
        isPlay: Boolean = false,
        isDownloadSucceeded: Boolean? = null,
        isPlayFailed: Boolean? = null,
        isPaused: Boolean? = null,
        isDownloadFailed: Boolean? = null
    ) {
        // The arguments are positional, so their order must match RingtoneUiModel's constructor
        // parameters exactly.
        val model = RingtoneUiModel(
            ringtoneName,
            isDownloading,
            isDownloaded,
            isPlaying,
            downloadProgress,
            position,
            isPlay,
            isDownloadSucceeded,
            isPlayFailed,
            isPaused,
            isDownloadFailed
        )
        withContext(Dispatchers.Main) {
            // Assigning value requires the main thread, which is why the post happens inside
            // withContext(Dispatchers.Main).
            Companion.liveDataByPosition[position]?.value = model
        }
    }
}
