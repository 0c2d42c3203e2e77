/*
 * Holds the ringtone screens' state and publishes it through LiveData: the ringtone library, the
 * saved-ringtone list, per-item download and decode progress, share links, and delete and save
 * results. Downloads are queued as unique WorkManager jobs keyed by ringtone name. Decoding goes
 * through RingtoneResManager while a separate coroutine posts rising progress to the per-position
 * LiveData that DownloadWorker keeps. Sharing uploads a file to a presigned URL, then asks for an
 * H5 page link. The lists startingResNames and decodingResNames, plus the decodeJobs map, stop a
 * resource from being decoded or tracked twice at the same time.
 */
package com.heytap.lab.ringtone.viewmodel

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.heytap.lab.BaseApp
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.SavedRingtone
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.RequestH5UrlBean
import com.heytap.lab.ringtone.bean.ResponseH5Bean
import com.heytap.lab.ringtone.bean.RingtoneUiModel
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.repository.RingtoneDataRepository
import com.heytap.lab.ringtone.repository.RingtoneLocalRepository
import com.heytap.lab.ringtone.repository.RingtoneRemoteRepository
import com.heytap.lab.ringtone.ui.RingtoneRecordFragment.RecordState
import com.heytap.lab.ringtone.utils.DownloadWorker
import com.heytap.lab.ringtone.utils.RingToneTransfer
import com.heytap.lab.ringtone.utils.RingtoneBitmapCache
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.NumberUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.extensions.showToastWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class RingtoneViewModel(
    private val mRepository: RingtoneRemoteRepository,
    private val mSavedRingtoneRepository: RingtoneLocalRepository,
    private val mRingtoneDataRepository: RingtoneDataRepository
) : BaseViewModel() {

    /**
     * The library list is read from the repository and set with setValue while the view model is
     * being built, so construction must happen on the main thread.
     */
    val ringtoneListLiveData = MutableLiveData<List<MyRingtoneInfo>>().apply {
        val list = mRingtoneDataRepository.getRingtoneLibraries()
        this.value = list.asList()
    }

    /**
     * Posted by fetchMyRingtones together with flags saying what caused the reload.
     */
    val listModelLiveData = MutableLiveData<MyRingtoneInfoListModel>()

    /**
     * Posted by judgeMineUiChange, with exist true only when the repository's check returned
     * Success.
     */
    val itemLiveData = MutableLiveData<RingtoneInfoState>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * start default finish, send event to ui layer
     * first Boolean value represents download resource result
     * second Int value represents failed cause
     * thid Boolean value represent from setting ringtone
     * NOTE: attention to life circle.
     */
    val downloadStateLiveData = MutableLiveData<Triple<Boolean, Int, Boolean>>()

    var mineUiChangeLiveData = MutableLiveData<Boolean>()

    var recordResultLiveData = MutableLiveData<RecordState>()

    /**
     * Names whose progress loop is running; the loop in startDelayedProgress keeps going only
     * while its name is still in this list.
     */
    private val startingResNames = ArrayList<String>()

    /**
     * Holds the job from startPreview so that stopPreview can cancel it.
     */
    private var shareJob: Job? = null

    /**
     * Progress-loop jobs keyed by resource name; each is cancelled when its decode finishes.
     */
    private var decodeJobs = HashMap<String, Job>()

    /**
     * Names with a decode in progress; decodeRingtoneRes ignores a call for a name that is already
     * here.
     */
    private val decodingResNames = mutableListOf<String>()

    companion object {
        private const val TAG = "RingtoneViewModel"

        val executor: ExecutorService = Executors.newFixedThreadPool(1)

        val sharedNames = mutableListOf<String>()

        // Runs AdapterImageLoader.load, which uses runBlocking, so the caller's thread waits until
        // the background is set.
        fun setAdapterItemImage(view: View, ringtoneName: String, color: Int, isNightMode: Boolean) {
            AdapterImageLoader(view, ringtoneName, color, isNightMode).load()

        }

        // Blocks the caller until RingtoneFromSettingSetter has checked the uri and set the
        // ringtone.
        fun setRingtoneFromSetting(uri: String, context: Activity) {
            RingtoneFromSettingSetter(uri, context).set()
        }
    }

    val shareStateLiveData = MutableLiveData<ShareState>()

    /**
     * Each read builds a new key from a random number from 0 to 99 followed by the current time in
     * milliseconds; for example 7 and 1000 give "LabRingtoneShare_71000". That is why
     * shareH5Ringtone reads it only once.
     */
    private val objectKey: String
        get() = "LabRingtoneShare_${(0..99).random()}${System.currentTimeMillis()}"

    class RingtoneInfoState(
        val ringtoneInfo: MyRingtoneInfo,
        val exist: Boolean,
        var consumed: Boolean = false
    )

    /**
     * Returns true when the network is up at call time and the download work is queued, and false
     * otherwise. When canToast is set, the offline case shows a toast. The work also requires a
     * connected network, so WorkManager holds it back if the connection drops before it runs.
     */
    fun downloadRingtone(ringtoneName: String, position: Int, canToast: Boolean): Boolean {
        if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
            val inputData = Data.Builder()
                .putString("ringtoneName", ringtoneName)
                .putBoolean("canToast", canToast)
                .putInt("position", position)
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // 创建一个下载任务的worker
            val downLoadWorker = OneTimeWorkRequest.Builder(DownloadWorker::class.java).setInputData(inputData).setConstraints(constraints)
                .addTag(ringtoneName).build()
            // With KEEP and the ringtone name as the unique work name, a call made while that
            // ringtone's download is still unfinished queues nothing new.
            WorkManager.getInstance(BaseApp.INSTANCE)
                .beginUniqueWork(ringtoneName, ExistingWorkPolicy.KEEP, downLoadWorker)
                .enqueue()
            return true
        }
        if (canToast) {
            showToastResourceWithContext(resId = R.string.no_network)
        }
        return false
    }

    /**
     * Binds this view model to the resource manager before starting the default resource. A
     * success posts (true, code, fromSetting). A failure with code 1 posts (false, 1, fromSetting)
     * one second later. Any other failure code posts nothing.
     */
    fun startDefaultRingtone(fromSetting: Boolean = false) {
        launch {
            val ringtoneRes = RingtoneResManager.instance
            ringtoneRes.bindViewModel(this@RingtoneViewModel)
            ringtoneRes.startDefault { succeed, resultCode ->
                OLabLogger.warn(TAG, "startDefault succeed=$succeed resultCode=$resultCode")
                if (succeed) {
                    this@RingtoneViewModel.launch {
                        downloadStateLiveData.value = Triple(true, resultCode, fromSetting)
                    }
                } else if (resultCode == 1) {
                    this@RingtoneViewModel.launch {
                        delay(1000)
                        downloadStateLiveData.value = Triple(false, resultCode, fromSetting)
                    }
                }
            }
        }
    }

    /**
     * Takes a name through three steps: it is marked as decoding, its progress loop starts, and
     * the default ringtone is decoded with mode 2 into ringtoneResourcesDir/resDirName. The
     * optional callback is passed straight to the manager. The name is unmarked only after the
     * decode completes, so a failed decode can be tried again.
     */
    fun decodeRingtoneRes(resDirName: String, position: Int, callback: ((Boolean, Int) -> Unit)? = null) {
        launchForResult {
            if (decodingResNames.contains(resDirName)) {
                OLabLogger.warn(TAG, "decodeRes contains")
                return@launchForResult
            }
            decodingResNames.add(resDirName)
            OLabLogger.warn(TAG, "decodeRes start")
            startDelayedProgress(resDirName, position)

            // Started in viewModelScope rather than as a child of this coroutine, so the decode is
            // tied to the view model's lifetime instead of to this call.
            val decodeRes = viewModelScope.async {
                OLabLogger.warn(TAG, "decodeRes resDirName=$resDirName position=$position")
                val target = RingtoneResManager.instance.defaultRingtone
                val decodePath = RingtonePaths.ringtoneResourcesDir + File.separator + resDirName
                val decoded = RingtoneResManager.instance.decodeRingtoneRes(target, 2, decodePath, callback)
                OLabLogger.warn(TAG, "decodeRes resDirName=$resDirName decoded it=$decoded")
                // Removing the name ends the progress loop, whether or not the decode succeeded,
                // and lets a later decode of the same name start a new progress job. On success
                // the final post then overwrites the partial progress with the finished state.
                startingResNames.remove(resDirName)
                // Cancels the progress job at once rather than waiting for it to see the name
                // removed after its current delay.
                decodeJobs[resDirName]?.cancel()
                if (decoded) {
                    postUiModel(showLoading = false, showProgress = false, resName = resDirName, progress = 100, position = position, decoded = true, readyToDecode = false)
                }
                decoded
            }
            decodeRes.await()
            OLabLogger.warn(TAG, "decodeRes await")
            decodingResNames.remove(resDirName)
            OLabLogger.warn(TAG, "decodeRes end")
        }
    }

    /**
     * Does nothing if a loop for this name is already running. The tick length comes from the zip
     * size in whole MiB (shr 20), at 10 ms per MiB. A 25 MiB zip gives 250 ms per tick, so it
     * takes 94 × 250 ms = 23.5 s to reach the cap of 94.
     */
    private fun startDelayedProgress(resName: String, position: Int) {
        if (startingResNames.contains(resName)) {
            return
        }
        startingResNames.add(resName)
        // Runs on Dispatchers.Default; postUiModel uses postValue, so posting from this thread is
        // allowed.
        decodeJobs[resName] = viewModelScope.launch(Dispatchers.Default) {
            val delayLength = RingtoneResManager.instance.getZipSize(resName) shr 20
            OLabLogger.warn(TAG, "delayForSomeTime delayLength = $delayLength")
            val delayTime = 100 * delayLength / 10
            var value = 0
            // Progress stays at 94 until the decode finishes and removes the name
            while (startingResNames.contains(resName)) {
                delay(delayTime)
                // The value stops at 94, but every tick still reposts it.
                if (value < 94) {
                    value += 1
                }
                OLabLogger.warn(TAG, "delayForSomeTime: $value")
                // Here progress is fixed at 100 and the rising percentage is carried in
                // decodeProcess.
                postUiModel(showLoading = true, showProgress = false, resName = resName, progress = 100, position = position, decoded = false, readyToDecode = false, decodeProcess = value)
            }
        }
    }

    /**
     * 获取H5页面链接
     */
    fun shareH5Ringtone(type: Int, path: String, titleColor: String, contentColor: String, icon: String) {
        // Sets the loading state first, then posts the result with show false. On any failure the
        // URL fields come from an empty bean.
        launch {
            postShareState(true)
            // Reads the key once so that the upload and the H5 request use the same key.
            val objectKey = this@RingtoneViewModel.objectKey
            val h5ResponseBean = requestH5Url(objectKey, path, titleColor, contentColor, icon)
            postShareState(false, h5ResponseBean.h5Url, h5ResponseBean.windowPicUrl, type)
        }
    }

    /**
     * 获取H5页面链接
     */
    private suspend fun requestH5Url(objectKey: String, path: String, titleColor: String, contentColor: String, icon: String): ResponseH5Bean {

        // Asks the server for a presigned upload URL for this key. Null data returns an empty bean
        // without reporting a network error.
        val response = mRepository.uploadRingtone(objectKey, 0)
        val presignedUrl = when (response) {
            is Result2.Success -> {
                response.data?.presignedUrl ?: return ResponseH5Bean("", "")
            }
            is Result2.Failure -> {
                notifyNetworkError()
                return ResponseH5Bean("", "")
            }
            else -> return ResponseH5Bean("", "")
        }
        /*上传铃声文件*/
        val putCallCode = withContext(Dispatchers.IO) {
            // The upload runs on the IO dispatcher and returns an HTTP status code.
            RingToneTransfer.uploadFile(presignedUrl, path)
        }
        // Only exactly 200 counts as success; for example 201 or 204 is reported as a network
        // error.
        if (200 != putCallCode) {
            notifyNetworkError()
            return ResponseH5Bean("", "")
        }
        // substring(1) drops the first character of each color, for example "#FF0000" becomes
        // "FF0000", so both colors must be non-empty. The deep link carries the key, icon and both
        // colors.
        val urlResult = mRepository.fetchH5Url(RequestH5UrlBean(objectKey, "lab://dispatch/main" + "?objectKey=$objectKey&icon=$icon&titleColor=${titleColor.substring(1)}" +
                "&&contentColor=${contentColor.substring(1)}", titleColor, contentColor))
        when (urlResult) {
            is Result2.Success -> {
                // A Success with null data falls through to the empty bean below.
                urlResult.data?.let { return it }
            }
            is Result2.Failure -> {
                notifyNetworkError()
            }
        }
        OLabLogger.warn(TAG, "urlResult = $urlResult")
        return ResponseH5Bean("", "")
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    private fun postShareState(show: Boolean, shareUrl: String? = null, picUri: String? = null, type: Int = -1, networkError: Boolean = false) {
        shareStateLiveData.value = ShareState(show, shareUrl, picUri, type, networkError = networkError)
    }

    /**
     * Posts the error state (show true, type 1, networkError true) in its own coroutine instead of
     * in the caller's.
     */
    private fun notifyNetworkError() {
        launch {
            postShareState(true, type = 1, networkError = true)
        }
    }

    /**
     * Posts the ui state of the ringtone at the given position
     */
    private fun postUiModel(
        showLoading: Boolean? = null,
        showProgress: Boolean? = null,
        showButton: Boolean? = null,
        resName: String,
        progress: Int? = null,
        position: Int,
        decoded: Boolean? = null,
        readyToDecode: Boolean? = null,
        uiClicked: Boolean? = null,
        uiDecoded: Boolean? = null,
        isDownloadFailed: Boolean? = null,
        decodeProcess: Int? = null
    ) {
        // The arguments follow the order of RingtoneUiModel's constructor, which puts showProgress
        // before showLoading, unlike this method's parameters.
        val uiModel = RingtoneUiModel(resName, showProgress, showLoading, showButton, progress, position, decoded, readyToDecode, uiClicked, uiDecoded, isDownloadFailed, decodeProcess)
        // If no LiveData is registered for the position, the update is dropped. Because postValue
        // keeps only the latest value until the main thread runs, quick progress ticks can merge
        // into one.
        DownloadWorker.liveDataByPosition.get(position)?.postValue(uiModel)
    }

    suspend fun saveRingtoneInfo(item: MyRingtoneInfo) {
        RingtoneResManager.instance.changeRingtone(item)
    }

    /**
     * The callback's iconResIdName hides the parameter of the same name, so the saved result holds
     * the value returned by saveAudio. After publishing the result, it turns off record edit mode
     * and calls changeInstrumentNum.
     */
    fun saveAndShowRingtone(typeText: String, iconResIdName: String) {
        launchForResult {
            RingtoneResManager.instance.saveAudio(typeText, iconResIdName) { succeed, uriStr, iconResIdName ->
                this@RingtoneViewModel.launch {
                    OLabLogger.warn(TAG, "saveAndShow succeed=$succeed")
                    saveResultLiveData.value = RingtoneSaveResult(uriStr, iconResIdName, succeed)
                    RingtoneResManager.instance.isRecordEditMode = false
                    RingtoneResManager.instance.changeInstrumentNum()
                }
            }
        }
    }

    /**
     * The list to show, plus flags telling observers whether a delete, a click on a missing
     * resource, or an H5 share caused the reload.
     */
    data class MyRingtoneInfoListModel(
        var datas: List<MyRingtoneInfo>,
        var isFromDelete: Boolean?,
        var isFromClickResNotExist: Boolean?,
        var costTime: Long?,
        var isH5Share: Boolean?
    )

    class RingtoneSaveResult(val uriStr: String, val iconResIdName: String, val succeed: Boolean = false, var consumed: Boolean = false)

    val saveResultLiveData = MutableLiveData<RingtoneSaveResult>()

    /**
     * Inserts a saved ringtone only when timbreName, picUrl and color are all non-empty. It then
     * reloads every saved entry, deletes the ones the repository marks in the pair's second list,
     * and posts the first list.
     */
    fun fetchMyRingtones(isFromDelete: Boolean? = null, timbreName: String? = null, picUrl: String? = null, color: String? = null, isFromClickResNotExist: Boolean? = null, isH5Share: Boolean? = false) {
        launchForResult {
            val start = SystemClock.elapsedRealtime()
            if (!timbreName.isNullOrEmpty() && !picUrl.isNullOrEmpty() && !color.isNullOrEmpty()) {
                val colorStringList = color.split(",")
                // For example "#111111,#222222" gives both colors, but a color with no comma such
                // as "#111111" gives a one-item list, so both fall back to the defaults.
                val colorName = if (colorStringList.isNotEmpty() && colorStringList.size >= 2) colorStringList[0] else "#999999"
                val colorSometime = if (colorStringList.isNotEmpty() && colorStringList.size >= 2) colorStringList[1] else "#7A7A7A"
                val localRingtoneData = SavedRingtone(timbreName, picUrl, colorName, colorSometime)
                mSavedRingtoneRepository.insertRingtone(localRingtoneData)
            }
            val localInsertedRingtoneList = mSavedRingtoneRepository.getAllRingtones()
            val myRingtoneInfoListPair = mRingtoneDataRepository.getMyRingtoneInfoList(localInsertedRingtoneList)
            myRingtoneInfoListPair.second.forEach {
                mSavedRingtoneRepository.deleteRingtone(it)
            }
            val costTime = SystemClock.elapsedRealtime() - start
            OLabLogger.warn(TAG, "fetchMyRingtones costTime=$costTime")
            if (isFromClickResNotExist == true) {
                // Makes a reload caused by a missing-resource click take at least 800 ms; a 300 ms
                // load waits 500 ms more.
                if (costTime < 800) {
                    delay(800 - costTime)
                }
            }
            OLabLogger.warn(TAG, "fetchMyRingtones mMyRingtoneList post value, isH5Share =$isH5Share")
            // costTime is measured before the padding delay, so it does not include it.
            listModelLiveData.postValue(MyRingtoneInfoListModel(myRingtoneInfoListPair.first, isFromDelete, isFromClickResNotExist, costTime, isH5Share))
        }
    }

    val deleteSuccessLiveData = MutableLiveData<Boolean>()

    /**
     * A null info does nothing. On Success it sets the delete flag, reports the event and reloads
     * the list with isFromDelete true. On Failure it shows the exception message if there is one.
     * Any other result type does nothing. The switch to Main is needed because both branches use
     * setValue and show toasts.
     */
    fun deleteRingtone(info: MyRingtoneInfo?) {
        viewModelScope.launch {
            if (info == null) {
                return@launch
            }
            val result = mRingtoneDataRepository.deleteFromSystem(info.path)
            withContext(Dispatchers.Main) {
                if (result is Result2.Success) {
                    deleteSuccessLiveData.value = true
                    StaticDcsManager.reportDeleteRingtone()
                    // Reload the list, flagging that a ringtone was just deleted
                    fetchMyRingtones(true)
                } else if (result is Result2.Failure) {
                    val message = result.exception.message
                    if (message != null) {
                        showToastWithContext(content = message)
                    }
                }
            }
        }
    }

    /**
     * remove ringtone
     */
    fun removeRingtone(entity: MyRingtoneInfo) {
        // Unlike deleteRingtone, this ignores the result and does not reload the list.
        launchForResult {
            mRingtoneDataRepository.deleteFromSystem(entity.path)
        }
    }

    /**
     * The setter uses runBlocking, so this coroutine's thread waits until the ringtone has been
     * set.
     */
    fun importRingtone(activity: Activity, uriStrFromMediaStore: String) {
        launch {
            setRingtoneFromSetting(uriStrFromMediaStore, activity)
        }
    }

    /**
     * Changes the items in place without setting a new value, so observers are not told about it.
     */
    fun clearUiSelection() {
        ringtoneListLiveData.value?.let {
            for (entity in it) {
                entity.uiSelected = false
            }
        }
    }

    fun selectRingtone(resDirName: String, position: Int, showLoading: Boolean) {
        // showProgress is always the opposite of showLoading; passing false shows the progress
        // view.
        postUiModel(showLoading = showLoading, showProgress = !showLoading, resName = resDirName, position = position, uiClicked = true)
    }

    /**
     * If the uri check returns Failure, it shows the deleted-ringtone toast, releases music and
     * waits 300 ms on Main, then posts the state. Any result other than Success is posted with
     * exist false.
     */
    fun judgeMineUiChange(uri: Uri, ringtoneInfo: MyRingtoneInfo) {
        OLabLogger.warn(TAG, "onMineUIChangeJudgeFromRes")
        launchForResult {
            val existCallback = mRingtoneDataRepository.isUriExistInSystem(uri)
            if (existCallback is Result2.Failure) {
                withContext(Dispatchers.Main) {
                    RingtoneDeletedNotifier().show(this)
                }
            }
            itemLiveData.postValue(RingtoneInfoState(ringtoneInfo, existCallback is Result2.Success))
        }
    }

    /**
     * Does nothing for a null path. The image is loaded with runBlocking on the main dispatcher. A
     * new call replaces shareJob without cancelling the earlier job.
     */
    fun startPreview(view: View, path: String?, oldColor: Int, isDarkTheme: Boolean) {
        shareJob = viewModelScope.launch(Dispatchers.Main) {
            path?.let { setAdapterItemImage(view, it, oldColor, isDarkTheme) }
        }
    }

    fun stopPreview() {
        shareJob?.cancel()
        shareJob = null
    }

    /**
     * Sent to shareStateLiveData. networkError marks the state that notifyNetworkError posts.
     */
    class ShareState(
        val show: Boolean,
        val shareUrl: String? = null,
        val picUri: String? = null,
        val type: Int = -1,
        var consumed: Boolean = false,
        val networkError: Boolean = false
    )

     class RingtoneDeletedNotifier {

        /**
         * The 300 ms delay holds the caller back after the toast and the music release.
         */
        suspend fun show(scope: CoroutineScope) {
            scope.showToastResourceWithContext(resId = R.string.ringtone_sorry_for_ringtone_has_deleted)
            RingtoneResManager.getInstance().releaseMusic()
            delay(300L)
        }

    }

    /**
     * If the cache has no bitmap for the name, the view's background stays as it is. Otherwise the
     * bitmap is wrapped in a drawable, tinted for the given color and night mode, and set as the
     * background.
     */
    class AdapterImageLoader(private val view: View, private val ringtoneName: String, private val color: Int,  private val isNightMode: Boolean ) {

        fun load() = runBlocking {
            OLabLogger.warn(
                "RingtoneViewModel",
                "setAdapterItemImage view=$view resName=$ringtoneName"
            )
            val bitmap = RingtoneBitmapCache.getBitmap(ringtoneName)
            if (bitmap != null) {
                val drawable = BitmapDrawable(BaseApp.INSTANCE.resources, bitmap)
                RingtoneCommonUtils.setDrawableTint(drawable, color, isNightMode)
                view.background = drawable
            }
        }

    }


    class RingtoneFromSettingSetter(private val uri1: String, private val activity: Activity) {

        /**
         * Returns without doing anything when the uri has no last path segment. The id is parsed
         * from that segment with 0 as the fallback. If setDataSource throws, the error is logged
         * and setAsRingtone is skipped. The player is released in every case.
         */
        fun set() = runBlocking {
            val uri = Uri.parse(uri1)
            val id: Long = NumberUtils.parseLongOrDefault(uri.lastPathSegment ?: return@runBlocking, 0)
            val ringtoneManager = MediaPlayer()

            try {
                // Only checks that the uri can be opened; the player is released afterwards
                withContext(Dispatchers.IO){
                    ringtoneManager.setDataSource(activity, uri)
                }
                OLabLogger.warn("RingtoneViewModel", "setRingtoneFromSetting setDataSource OK")
                RingtoneCommonUtils.setAsRingtone(id, activity)
                StaticDcsManager.reportSetAsRingtone()
            } catch (e: Exception) {
                OLabLogger.logExceptionWithMessage(
                    "RingtoneViewModel",
                    "setRingtoneFromSetting",
                    e
                )
            } finally {
                ringtoneManager.release()
            }
        }
    }

    /**
     * count returns the status code from RingToneTransfer.uploadFile, called with filePath and
     * fileName in that order.
     */
    class RingtoneCountTask(private val filePath: String, private val viewModel: RingtoneViewModel, private val completion: Continuation<*>?,
                              private val fileName: String, private val extra2: String, private val extra3: String,
                              private val extra4: String, private val extra5: String) {

        suspend fun count(): Int {
            return RingToneTransfer.uploadFile(filePath, fileName)
        }

    }
}
