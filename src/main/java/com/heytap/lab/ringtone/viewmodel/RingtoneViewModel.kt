package com.heytap.lab.ringtone.viewmodel

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import androidx.lifecycle.viewModelScope
import com.heytap.lab.BaseApp
import com.heytap.lab.data.api.Result2
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingToneTransfer
import com.heytap.lab.ringtone.utils.RingtoneBitmapCache
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.NumberUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToastWithContext
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

class RingtoneViewModel : BaseViewModel() {

    fun deleteRingtone(info: MyRingtoneInfo?) {
        viewModelScope.launch {
            // A null info ends the coroutine without deleting or posting to deleteSuccessLiveData.
            if (info == null) {
                return@launch
            }
            val result = repository.deleteRingtone(info.path)
            withContext(Dispatchers.Main) {
                if (result is Result2.Success) {
                    deleteSuccessLiveData.value = true
                    StaticDcsManager.reportDeleteRingtone()
                    // Reload the list, flagging that a ringtone was just deleted
                    fetchMyRingtones(true)
                } else if (result is Result2.Failure) {
                    val message = result.exception.message
                    // A failure whose exception has no message shows no toast.
                    if (message != null) {
                        showToastWithContext(content = message)
                    }
                }
            }
        }
    }

     class RingtoneDeletedNotifier {

        suspend fun show(scope: CoroutineScope) {
            scope.showToastResourceWithContext(resId = R.string.ringtone_sorry_for_ringtone_has_deleted)
            RingtoneResManager.getInstance().releaseMusic()
            // The caller resumes only 300 ms after the music is released.
            delay(300L)
        }

    }

    companion object {

        fun setAdapterItemImage(view: View, ringtoneName: String, color: Int, isNightMode: Boolean) {
            AdapterImageLoader(view, ringtoneName, color, isNightMode).load()

        }

        fun setRingtoneFromSetting(uri: String, context: Activity) {
            RingtoneFromSettingSetter(uri, context).set()
        }

    }

    class AdapterImageLoader(private val view: View, private val ringtoneName: String, private val color: Int,  private val isNightMode: Boolean ) {

        /**
         * load returns only after the background is set or skipped.
         */
        fun load() = runBlocking {
            OLabLogger.warn(
                "RingtoneViewModel",
                "setAdapterItemImage view=$view resName=$ringtoneName"
            )
            val bitmap = RingtoneBitmapCache.getBitmap(ringtoneName)
            // With no cached bitmap the view keeps whatever background it already had.
            if (bitmap != null) {
                val drawable = BitmapDrawable(BaseApp.INSTANCE.resources, bitmap)
                RingtoneCommonUtils.setDrawableTint(drawable, color, isNightMode)
                view.background = drawable
            }
        }

    }


    class RingtoneFromSettingSetter(private val uri1: String, private val activity: Activity) {

        fun set() = runBlocking {
            val uri = Uri.parse(uri1)
            // A uri with no last path segment returns before any player is created; a non-numeric
            // segment gives id 0, while ".../42" gives id 42.
            val id: Long = NumberUtils.parseLongOrDefault(uri.lastPathSegment ?: return@runBlocking, 0)
            val ringtoneManager = MediaPlayer()

            try {
                // Only checks that the uri can be opened; the player is released afterwards
                withContext(Dispatchers.IO){
                    ringtoneManager.setDataSource(activity, uri)
                }
                OLabLogger.warn("RingtoneViewModel", "setRingtoneFromSetting setDataSource OK")
                // Reached only when the uri could be opened as a data source.
                RingtoneCommonUtils.setAsRingtone(id, activity)
                StaticDcsManager.reportSetAsRingtone()
            } catch (e: Exception) {
                OLabLogger.logExceptionWithMessage(
                    "RingtoneViewModel",
                    "setRingtoneFromSetting",
                    e
                )
            } finally {
                // Runs whether or not setDataSource throws, so the player is freed on every path.
                ringtoneManager.release()
            }
        }
    }

    class RingtoneCountTask(private val filePath: String, private val viewModel: RingtoneViewModel, private val completion: Continuation<*>?,
                              private val fileName: String, private val extra2: String, private val extra3: String,
                              private val extra4: String, private val extra5: String) {

        suspend fun count(): Int {
            return RingToneTransfer.transfer(filePath, fileName)
        }

    }
}
