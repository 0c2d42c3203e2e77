/*
 * Downloads a shared ringtone by key and copies it into the device media store, reporting each
 * stage to the UI through LiveData. saveRingtone asks the repository for a presigned URL and
 * downloads the WAV on the IO dispatcher, pushing progress values as they arrive. On HTTP 200 it
 * hands off to saveToMusicDir, which reads the fixed temp file, inserts a media entry under the
 * music directory, copies the bytes and posts the resulting URI. Outcomes reach observers as a
 * UiState built by postState, with loading cleared and either the error flag set or a URI given.
 */
package com.heytap.lab.ringtone.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.lab.BaseApp
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.repository.RingtoneRemoteRepository
import com.heytap.lab.ringtone.utils.MediaStoreHelper
import com.heytap.lab.ringtone.utils.RingToneTransfer
import com.heytap.lab.utils.OLabLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisPatchViewModel(private val downloadRepository : RingtoneRemoteRepository, private val spRepository: UserPrefs) :
    BaseViewModel() {

    private val TAG = "DisPatchViewModel"

    /**
     * This flag comes straight from the preference repository's CTA status; the download's own
     * loading flag travels separately in uiState.
     */
    val showLoading = spRepository.observeCtaStatus()

    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState>
        get() = _uiState

    /**
     * Holds the latest download progress value from the transfer callback.
     */
    val progress = MutableLiveData<Float>()
    fun saveRingtone(
        key: String,
        title: String,
    ) {
        launch {
            // 初始化UI状态
            postState(showLoading = true, null, error = false, null)

             // Only a Result2.Success goes on to the download branch; every other result posts an
             // error.
             downloadRepository.uploadRingtone(key,1)
                .also{
                    when(it){
                        is Result2.Success -> {
                            val shareModel = it.data
                            // A download is attempted only when the response carries a presigned
                            // URL; a success without one fails like any other error.
                            if (shareModel?.presignedUrl != null) {
                                // The response code is the value of this block, and the file lands
                                // at ringtoneResourcesDir/share.wav, the same path saveToMusicDir
                                // reads back.
                                val responseCode = withContext(Dispatchers.IO) {
                                    RingToneTransfer.downloadRing(
                                        shareModel.presignedUrl,
                                        RingtonePaths.ringtoneResourcesDir,
                                        "share.wav"
                                    ) { progressTem ->
                                        launch {
                                            // The comparison skips LiveData updates when the
                                            // callback repeats the same progress value.
                                            if (progress.value != progressTem) {
                                                progress.value = progressTem
                                            }
                                        }
                                    }
                                }

                                if (responseCode == 200) {
                                    // The name is the title plus a minute stamp, for example
                                    // "Bell" followed by 12 digits, with ".wav" added later; two
                                    // saves of one title within the same minute get the same name.
                                    saveToMusicDir(
                                        "$title${
                                            SimpleDateFormat(
                                                "yyyyMMddHHmm", Locale.getDefault()
                                            ).format(Date())
                                        }"
                                    )
                                    return@also
                                } else {
                                    postState(showLoading = false, null, error = true, null)
                                    return@also
                                }
                            }
                            // Without a presigned URL there is nothing to download.
                            postState(showLoading = false, null, error = true, null)
                        }
                        else -> {
                            postState(showLoading = false, null, error = true, null)
                            return@also
                        }
                    }
                }
        }
    }

    // 把下载的临时文件复制到媒体库，成功后删除临时文件
    private fun saveToMusicDir(outFileTitle: String) {
        // The copy runs in its own coroutine, so saveRingtone's coroutine ends while loading is
        // still shown; the final state for a successful download is posted from here.
        launchForResult {
            val outFile = File(
                RingtonePaths.ringtoneResourcesDir
                        + File.separator + "share.wav"
            )
            outFile.inputStream().use { inputStream ->
                val ringtoneUri =
                    RingtonePaths.labMusicDir + "/$outFileTitle" + ".wav"
                OLabLogger.warn(
                    TAG,
                    " save temp OK outFileTitle=${
                        outFileTitle
                    }"
                )

                // Creates the target directory before the media entry is inserted; the mkdirs
                // result is ignored, so an existing directory is fine.
                File(RingtonePaths.labMusicDir).mkdirs()
                MediaStoreHelper.insert(
                    BaseApp.INSTANCE,
                    File(ringtoneUri)
                )?.let { saveUri ->
                    BaseApp.INSTANCE.contentResolver
                        .openOutputStream(
                            saveUri
                        )?.use {
                            inputStream.copyTo(
                                it
                            )
                            // The temp file is deleted only after the copy finishes; if insert or
                            // openOutputStream returns null, the file stays and an error state is
                            // posted.
                            outFile.let { file ->
                                if (file.exists()) {
                                    file.delete()
                                }
                            }

                            // postState sets LiveData.value, which must happen on the main thread,
                            // hence the switch from the copy's context.
                            withContext(Dispatchers.Main) {
                                postState(
                                    showLoading = false, null, false,
                                    saveUri.toString()
                                )
                            }
                        }
                } ?: withContext(Dispatchers.Main) {
                    postState(showLoading = false, null, error = true, null)
                }
            }
        }
    }

    private fun postState(
        showLoading: Boolean = false, showError: String? = null, error: Boolean? = false, uri: String? = null
    ) {
        val uiState = UiState(showLoading, showError, error, uri)
        // Using value rather than postValue updates observers synchronously, so every caller of
        // postState must already be on the main thread.
        _uiState.value = uiState
    }

    /**
     * Adds an error flag and the saved media URI string to the base pair of loading flag and error
     * message; this class always passes null for the message.
     */
    class UiState(
        showLoading: Boolean?, showError: String?, val error: Boolean?, val uri: String?
    ) : BaseViewModel.UiState(showLoading, showError)

}
