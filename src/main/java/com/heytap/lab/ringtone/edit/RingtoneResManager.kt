/*
 * Keeps one shared editing session for a multitrack ringtone. It decodes each track, from an asset
 * folder or an external folder, into its own PCM file under the decodes directory, and gathers the
 * sample rate, channel count, duration and length the tracks report. It then starts playback
 * through coroutine helpers. The grid position, zone size, speed, pan gains and `startFrom` live
 * on the singleton and are read and rewritten across screens. `startFrom` decides what the
 * `backToMain*` methods replay. `bindViewModel` must come before any playback, because every
 * coroutine here is launched in that view model's scope. Background music through
 * `MediaPlayerAider` is paused and resumed together with the ringtone.
 */
package com.heytap.lab.ringtone.edit

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.heytap.lab.BaseApp
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.AudioEditInfo
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.Ringtone
import com.heytap.lab.ringtone.bean.obtainAudioEditInfoInstance
import com.heytap.lab.ringtone.utils.MediaPlayerAider
import com.heytap.lab.ringtone.utils.RecordManager
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.mixFloat
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

class RingtoneResManager {

    companion object {
        private const val TAG = "RingtoneResManager"

        /**
         * Created eagerly when the companion initialises. The constructor runs
         * `loadDefaultRingtone`, which reads an asset through `BaseApp.INSTANCE`, so the app
         * instance must exist before the first access.
         */
        private val Instance = RingtoneResManager()

        fun getInstance(): RingtoneResManager = Instance

        /**
         * Exposes the same object as `getInstance()`. The `JvmName` gives Java callers an
         * `instance()` accessor as well.
         */
        val instance: RingtoneResManager
            @JvmName("instance") get() = Instance
    }

    //基于可缓存线程池的调度器，用于asset解码
    private val cachedScope: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    //4个线程,避免IO线程太多,耗费内存
    private val fixedScope: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(4).asCoroutineDispatcher()

    //在onDestroy里shutdownNow
    private var executor: ExecutorService? = null

    //播放引擎
    internal var ringtonePlayer: RingtoneEditor? = null

    //解码出来的音频信息
    internal var audioEditInfo: AudioEditInfo? = null
    //原始铃声
    val defaultRingtone = loadDefaultRingtone()

    //当前选中的格子位置
    var gridX: Int = 0
        /**
         * The grid position is only changed by `setGrid`, `startRingtone`'s remapping and
         * `onDestroy`'s reset to 0.
         */
        private set
    var gridY: Int = 0
        private set

    //铃声行列数，每次播放铃声的时候都会更新
    var zoneRow: Int = -1
        /**
         * The value -1 means no ringtone has started since creation or `onDestroy`. Only when both
         * row and column are -1 does `startRingtone` centre the grid instead of rescaling it.
         */
        private set
    var zoneCol: Int = -1
        private set

    var speed = 100//这个其实是乘以100的值，
        private set//所以，0.9就是90，1.1就是110，这样就可以用Int表示了，不用float
    //是否是默认速度
    var isSpeedDefault = true
    //是否调整了位置或声道
    var gridChanged = false
    /**
     * 标记是否是录音编辑模式
     */
    var isRecordEditMode: Boolean = false
    /**
     * Gains are kept in thousandths, so 1000 is full level. `startRingtone` also overwrites
     * `panLeftGain` with the passed audio gain when it creates a new player.
     */
    var panLeftGain = 1000
        private set
    var panRightGain = 1000
        private set

    /**
     * 铃声播放的来源，回到主界面时据此决定如何播放
     */
    var startFrom: StartFrom? = null
    /**
     * 标记从铃声编辑保存时的操作
     */
    var changeMode: ChangeMode? = null
    /**
     * Nullable flag that starts as false; nothing in this class reads or writes it again.
     */
    var pendingFlag: Boolean? = false

    //当前应用着的铃声，每次startRingtone都进行一次更新
    private var currentRingtone: Ringtone? = null
    //铃声资源的路径
    internal var resFullDir: String? = null

    //startRingtoneCoroutine的异步任务，用于处理cancel
    private var tempJob: Job? = null
    //用于在其viewModelScope中开启协程
    private var viewModel: BaseViewModel? = null

    /**
     * Clears `isDestroyed`, which re-enables `startRingtone` after `onDestroy`. Without a bound
     * view model, `startRingtone` and the `backToMain*` methods launch nothing.
     */
    fun bindViewModel(viewModel: BaseViewModel) {
        isDestroyed = false
        this.viewModel = viewModel
    }
    //默认铃声是否已开始播放
    internal var isDefaultStarted = false
    //开始播放原始铃声
    suspend fun startDefault(function: ((Boolean, Int) -> Unit)? = null) {
        // The flag is set before decoding starts, so a second call made while the first is still
        // decoding returns at once. It is cleared only when decoding fails, which allows a retry.
        OLabLogger.warn(TAG, "startDefault mIsDefaultStarted=$isDefaultStarted")
        if (isDefaultStarted) {
            //已经触发过
            return
        }
        isDefaultStarted = true
        decodeRingtoneRes(
            defaultRingtone,
            1,
            "Ease", function
        ).also { decoded ->
            OLabLogger.warn(TAG, "startDefault decodeRingtoneRes.also=$decoded")
            if (decoded) {
                //解码成功，准备播放
                startFrom = StartFrom.START
                // Playback of the default ringtone happens on the main dispatcher, while decoding
                // runs on the caller's context and the decode pools.
                withContext(Dispatchers.Main) {
                    easeRingtoneCoroutine(this@RingtoneResManager, defaultRingtone)
                }
            } else {
                //解码失败
                isDefaultStarted = false
            }
        }
    }

    //解码处理，decodeFrom为1时从asset解码，为2时从外部文件解码
    suspend fun decodeRingtoneRes(
        ringtone: Ringtone,
        decodeFrom: Int,
        srcPath: String,
        function: ((Boolean, Int) -> Unit)?
    ): Boolean {
        // Choosing the folder name: for example, decodeFrom 2 with "/a/b/MyRec" gives "MyRec", and
        // decodeFrom 1 with "Ease" gives "Ease". Any other decodeFrom yields null, and the check
        // below then looks for "null/audioEdit.info".
        val ringtoneResName = when (decodeFrom) {
            //根据解码类型，设置解码后的文件夹名字
            1 -> srcPath
            2 -> File(srcPath).name
            else -> null
        }

        val decoded = File(
            RingtonePaths.getDecodesDir(),
            "$ringtoneResName/audioEdit.info"
        ).exists()
        OLabLogger.warn(TAG, "decodeRingtoneRes decoded=$decoded resFrom=$decodeFrom")
        // The presence of `audioEdit.info` counts as proof of a complete decode. The callback
        // reports (true, 0); the other results are (false, 1) for low space and (false, 2) for a
        // save exception.
        if (decoded) {
            //已经解码过就没必要继续了
            function?.invoke(true, 0)
            return true
        }


        //检查空间，确保安全
        val availableSize = RingtoneStorage.availableInternalBytes()
        OLabLogger.warn(
            TAG,
            "decodeRingtoneRes availableSize=$availableSize RingtoneConstants.SPACE_DECODE_THRESHOLD_IN_BYTE=419430400"
        )
        // Requires at least 400 MiB of free internal storage (400 × 1024 × 1024 bytes) before any
        // PCM file is written.
        if (availableSize < 419430400L) {
            function?.invoke(false, 1)
            return false
        }
        // These defaults reach `AudioEditInfo` unchanged when no track calls back. That happens on
        // a track-count mismatch, an empty folder, or an asset decode skipped because a player
        // exists; the decode folder then stays null.
        val sampleRate = Ref.IntRef().apply { element = 44100 }
        val channel = Ref.IntRef().apply { element = 2 }
        val duration = Ref.LongRef().apply { element = Long.MAX_VALUE }
        val fileLength = Ref.IntRef().apply { element = Int.MAX_VALUE }
        val curDecodeFilesDir = Ref.ObjectRef<File?>()
        //分配信息更新: the shortest track sets the duration (in ms) and the data length
        val updateEditData: (Int, Int, Long, Int, File?) -> Unit =
            ProbeResultCollector(sampleRate, channel, duration, fileLength, curDecodeFilesDir)::recordProbe
        // The decode helpers return normally even when they skip decoding, so the save step below
        // still runs with whatever values were collected.
        if (decodeFrom == 1) {
            //asset文件的解码
            decodeFromAsset(ringtone, srcPath,updateEditData)
        } else if (decodeFrom == 2) {
            //用户录制文件的解码
            decodeFromExternalFiles(ringtone, srcPath,updateEditData)
        } else {
            OLabLogger.warn(TAG, "decodeRingtoneRes err resFrom=$decodeFrom")
        }


        //记录与编辑相关的信息
        val editInfo = AudioEditInfo(sampleRate.element, channel.element, duration.element, fileLength.element)
        OLabLogger.warn(TAG, "editInfo=$editInfo")

        // Only the save step is guarded. An exception from a decode task escapes `coroutineScope`
        // in the helpers and propagates to the caller without invoking the callback.
        return try {
            withContext(Dispatchers.IO) {
                saveRingtoneInstance(editInfo, curDecodeFilesDir.element, function)
            }
        } catch (e: Exception) {
            function?.invoke(false, 2)
            OLabLogger.error(TAG, "decodeRingtoneRes DECODE_RESULT_CODE_EXCEPTION e=${e.message}")
            return false
        }
    }

    /**
     * 从外部文件解码铃声资源
     */
    private suspend fun decodeFromExternalFiles(
        ringtone: Ringtone,
        path: String,
        updateEditData: (Int, Int, Long, Int, File?) -> Unit
    ) {
        val tasks = mutableListOf<Callable<Boolean>>()
        // The "success" entry is the unzip marker checked by `hasSuccessMarker`, so it is excluded
        // from the tracks. `list()` returns null when the path is not a directory, which leaves
        // the task list empty.
        File(path)
            .list()?.filter { it != "success" }?.forEach { fileName ->
                //把文件列表路径，构造成任务列表
                val task = OggExternalFilesLoadTask(path, fileName, updateEditData)
                tasks.add(task)
            }
        if (tasks.size > 0) {
            // An external folder must hold maxInstrumentNum tracks beside its unzip marker; any
            // other count returns without decoding, so the update callback never runs.
            if (tasks.size != ringtone.maxInstrumentNum) {
                OLabLogger.error(
                    TAG,
                    "decodeRingtoneResFromExternalFiles size=${tasks.size} but ringtone.maxInstrumentNum=${ringtone.maxInstrumentNum}"
                )
                return
            }


            val start = System.currentTimeMillis()
            // `coroutineScope` suspends until every async task finishes. If one task throws, its
            // siblings are cancelled.
            coroutineScope {
                //每个文件在固定线程池中各自解码，等待全部完成
                tasks.forEach { task -> async(fixedScope) { task.call() } }
            }

            OLabLogger.warn(
                TAG,
                "decodeRingtoneResFromExternalFiles decode cost time=${(System.currentTimeMillis() - start)}  isDestroyed=$isDestroyed"
            )
        } else {
            OLabLogger.error(TAG, "decodeRingtoneResFromExternalFiles oggLoadTasks size less than 0")
        }
    }

    //从asset解码铃声资源
    private suspend fun decodeFromAsset(
        ringtone: Ringtone,
        path: String,
        updateEditData: (Int, Int, Long, Int, File?) -> Unit
    ) {
        val tasks = mutableListOf<Callable<Boolean>>()
        // Assets are listed under the lower-cased folder, while decoded files go under the name as
        // given. For example, "Ease" is read from `ease/` and written to `decodes/Ease/`.
        BaseApp.INSTANCE.resources.assets
            .list(path.lowercase(Locale.getDefault()))   //asset的路径
            ?.forEach { fileName ->
                val task = OggAssetLoadTask(path, fileName, updateEditData)
                tasks.add(task)
            }
        if (tasks.size > 0) {
            if (tasks.size != ringtone.maxInstrumentNum) {
                OLabLogger.error(
                    TAG,
                    "decodeRingtoneResFromAsset size=${tasks.size} but ringtone.maxInstrumentNum=${ringtone.maxInstrumentNum}"
                )
                return
            }

            // When a player already exists, asset decoding is skipped and `decodeRingtoneRes`
            // continues with the default parameters.
            if (ringtonePlayer != null) {
                //如果播放引擎不为空，说明已经在播放
                return
            }
            val start = System.currentTimeMillis()
            // Asset tasks run on the cached pool, which adds a thread per concurrent task.
            // External-file tasks use the pool fixed at four threads.
            coroutineScope {
                tasks.forEach { task -> async(cachedScope) { task.call() } }
            }

            OLabLogger.warn(
                TAG,
                "decodeRingtoneResFromAsset decode cost time=${(System.currentTimeMillis() - start)}  isDestroyed=$isDestroyed"
            )
        } else {
            OLabLogger.error(TAG, "decodeRingtoneResFromAsset oggLoadTasks size less than 0")
        }
    }

    private fun readTemplateJson(): String {
        return BaseApp.INSTANCE.assets
            .open("ringtone_edit.json")
            .bufferedReader()
            .use { it.readText() }
    }



    private fun loadDefaultRingtone(): Ringtone {
        // The asset text is parsed and re-serialised through `JSONObject` before Gson maps it, so
        // malformed JSON throws during singleton construction.
        val jsonStr = JSONObject(readTemplateJson()).toString()
        return Gson().fromJson(jsonStr, Ringtone::class.java)
    }
    /**
     * 用于录音编辑界面，变更播放器指令数量
     */
    fun changeInstrumentNum() {
        // This mutates the shared default ringtone, which changes both the track count the decode
        // helpers require and the number of lanes given to a newly created `RingtoneEditor`.
        if (isRecordEditMode) {
            defaultRingtone.maxInstrumentNum = 26
        } else {
            defaultRingtone.maxInstrumentNum = 25
        }
        OLabLogger.warn(
            TAG,
            "changeInstrumentNum isRecordEditMode=$isRecordEditMode sDefaultRingtone.maxInstrumentNum=${defaultRingtone.maxInstrumentNum}"
        )
    }

    /**
     * Setting a position also raises `gridChanged`, which nothing in this class clears.
     */
    fun setGrid(gridX: Int, gridY: Int) {
        this.gridX = gridX
        this.gridY = gridY
        gridChanged = true
    }

    fun setSpeed(speed1: Float) {
        isSpeedDefault = true
        // Stores the mixed value truncated to an Int. A result below 100 makes `scaleForSpeed`
        // stretch values by 1.5.
        this.speed = mixFloat(90f, 110f, speed1).toInt()
    }

    fun setPan(panOldRight: Float) {
        gridChanged = true
        // Only one side is attenuated at a time. For example, a pan of 0.25 gives left 1000 and
        // right (1 − 0.25) × 1000 = 750, and a pan of −0.5 gives left 500 and right 1000.
        if (panOldRight< 0f) { //左衰减
            panLeftGain = ((1 + panOldRight) * 1000).toInt()
            panRightGain = 1000
        } else if (panOldRight > 0f) {
            panLeftGain = 1000
            panRightGain = ((1 - panOldRight) * 1000).toInt()
        }else{
            panLeftGain =1000
            panRightGain =1000
        }
    }

    private var audioManager: AudioManager? = null

    fun onCreate() {
        // `onResume` and `onPause` use the audio manager safely only after this call; before it,
        // their focus calls are skipped through the null-safe access.
        audioManager =
            BaseApp.INSTANCE.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * `isPaused` is cleared first, then the ringtone and background music resume, and then
     * transient focus is requested with no listener, so focus changes are not observed.
     */
    fun onResume() {
        //恢复播放，其实就是恢复AudioPlayer
        isPaused = false
        ringtonePlayer?.resume()
        resumeMusic() //音乐播放
        //获取焦点,不监听焦点变化
        audioManager?.requestAudioFocus(
            null,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }

    fun onPause() {
        OLabLogger.warn(TAG, "onPause")
        isPaused = true
        ringtonePlayer?.pause()
        pauseMusic() //音乐暂停
        //放弃焦点
        audioManager?.abandonAudioFocus(null)
    }

    //彻底销毁
    fun onDestroy() {
        OLabLogger.warn(TAG, "onDestroy")
        isRecordEditMode = false
        isDestroyed = true
        isSpeedDefault = true
        executor?.shutdownNow()
        ringtonePlayer?.destroy()
        speed = 100
        isSpeedDefault = true
        gridX = 0
        gridY = 0
        // Back to -1 so that the next `startRingtone` centres the grid on the new ringtone.
        zoneRow = -1
        zoneCol = -1
        ringtonePlayer = null

    }

    val isZoneRowUnset: Boolean
        get() = zoneRow == -1
    val isZoneColUnset: Boolean
        get() = zoneCol == -1

    private val isSpeedNormal: Boolean get() = speed >= 100

    //非正常速度时放大为1.5倍
    fun scaleForSpeed(origin: Int) = if (!isSpeedNormal) (origin * 1.5f).toInt() else origin

    suspend fun saveAudio(
        ringtoneLabel: String,
        filePath: String,
        result: (Boolean, String, String) -> Unit,
    ) {
        // The name is the label followed by a twelve-digit stamp running from year to minute,
        // written as a `.pcm` file in the encodes directory.
        val timeStr = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(Date())
        val saveCacheEncodeName = "$ringtoneLabel${timeStr}"//生成铃声名称
        val saveCacheEncodePath = "${RingtonePaths.getEncodesDir()}/$saveCacheEncodeName.pcm"
        File(RingtonePaths.getEncodesDir()).mkdirs()

        // If no ringtone has started yet, the function returns without invoking `result`, although
        // the encodes directory has already been created.
        val audioEditInfo = audioEditInfo ?: return//音频信息
        val ringtone = currentRingtone ?: return
        val resFullDir = resFullDir ?: return //资源文件路径

        // Marks the session so that `backToMainFromSave` replays the edited ringtone afterwards.
        startFrom = StartFrom.SAVE
        withContext(Dispatchers.Main) {
            saveRingtoneToFileCoroutine(
                resFullDir,
                ringtone,
                this@RingtoneResManager,
                saveCacheEncodePath,
                saveCacheEncodeName,
                result,
                filePath
            )
        }

    }

    /**
     * 内置默认铃声是否已经解码完成
     */
    fun hasDefaultEdit(): Boolean {
        // Checks the same folder name, "Ease", that `startDefault` decodes into.
        val decoded = File(
            RingtonePaths.getDecodesDir(),
            "Ease/audioEdit.info"
        ).exists()
        return decoded
    }

    suspend fun changeRingtone(
        ringtoneInfo: MyRingtoneInfo,
        ringtone: Ringtone = defaultRingtone,
    ) {
        OLabLogger.warn(TAG, "changeRingtone to ${ringtoneInfo.path}")
        //去铃声解码目录下，读取铃声
        val resFullDir = RingtonePaths.getDecodesDir() + "/" + ringtoneInfo.path
        startFrom = StartFrom.CHANGE
        stopRingtone()
        startRingtone(ringtone, resFullDir, null, ringtoneInfo.audioGain)
    }

    /**
     * 播放一个铃声
     */
    internal suspend fun startRingtone(
        ringtone: Ringtone,
        resFullDir: String,
        saveCacheEncodeName: String? = null,
        gain: Int? = null,
        function: ((Boolean, AudioEncoder) -> Unit)? = null
    ) {
        // Blocked after `onDestroy` until `bindViewModel` is called. The current ringtone and
        // directory are recorded before the edit info is loaded, because `obtainAudioEditInfo`
        // reads `resFullDir`.
        if (isDestroyed) {
            return
        }
        currentRingtone = ringtone
        this.resFullDir = resFullDir
        OLabLogger.warn(
            TAG,
            "startRingtone resFullDir:$resFullDir saveCacheEncodeName:$saveCacheEncodeName"
        )
        //根据是否是录音编辑界面，拿到缓存的音频编辑信息
        obtainAudioEditInfo()
        // Returns without playing when no edit info can be obtained; in record mode this includes
        // an unknown record file size.
        val editInfo = audioEditInfo ?: return
        OLabLogger.warn(
            TAG,
            "gridX=${gridX} gridY=$gridY zoneRow=$zoneRow zoneCol=$zoneCol speed=$speed"
        )
        val dsX = gridX
        val dsY = gridY
        val dsRow = zoneRow//原铃声区域的大小
        val dsCol = zoneCol
        // A first start is detected only when both zone values are still -1.
        val firstStart = isZoneColUnset && isZoneRowUnset

        zoneRow = ringtone.rowNum//新铃声区域的大小
        val dtCol = ringtone.colNum
        zoneCol = dtCol
        if (firstStart) {
            //第一次播放，定位到新铃声轮盘正中心
            gridX = dtCol / 2
            gridY = zoneRow / 2
        } else {
            //按原铃声轮盘上的相对位置换算到新铃声上
            gridX = dsX * dtCol / dsCol
            gridY = dsY * zoneRow / dsRow
        }
        // An existing player is reused, and in that case `gain` is ignored. `stopRingtone` clears
        // the player, so callers that stop first always get a fresh player with the given gain.
        if (ringtonePlayer == null) {
            panLeftGain = gain ?: 1000
            OLabLogger.warn(TAG, "audioGainFactor=$panLeftGain")
            //创建一个最大播放路数的播放器
            ringtonePlayer = RingtoneEditor(ringtone.maxInstrumentNum, editInfo.sampleRate)
        }
        OLabLogger.warn(TAG, "tempJob?.cancel() before tempJob=$tempJob")
        // With no bound view model the job is null, `join` is skipped, and nothing plays.
        // Otherwise the caller suspends until the playback coroutine ends or `stopRingtone`
        // cancels it.
        tempJob = viewModel?.viewModelScope?.launch(Dispatchers.IO) {
            startRingtoneCoroutine(
                editInfo, this@RingtoneResManager,
                ringtone, gain, resFullDir, saveCacheEncodeName, function
            )
        }
        tempJob?.join() //等待播放任务执行完毕
        OLabLogger.warn(TAG, "tempJob?.cancel() after tempJob=$tempJob")
    }
    /**
     * 获取音频编辑信息，录音编辑模式下用录音文件大小作为fileLength，
     * 录音文件大小未知时为空
     */
    private suspend fun obtainAudioEditInfo() {
        // With no resource directory, the previous `audioEditInfo` is kept as it is.
        resFullDir
            ?.let { resDir ->
                audioEditInfo = if (isRecordEditMode) {
                    val lastFileSize =
                        RecordManager.getRecordFileSize()
                    // In record mode the decoded info is copied with the record file's size as its
                    // length. A null size makes `audioEditInfo` null.
                    lastFileSize?.let { fileSize ->
                        obtainAudioEditInfoInstance(File(resDir))?.copy(fileLength = fileSize)
                    }
                } else {
                    obtainAudioEditInfoInstance(File(resDir))
                }
            }
        OLabLogger.warn(
            TAG,
            "obtainAudioEditInfo isRecordEditMode=$isRecordEditMode " +
                    "mResFullDir=$resFullDir audioEditInfo=$audioEditInfo"
        )
    }

    /**
     * 从铃声面板返回主界面时调用
     */
    fun backToMainFromPanel(
        curRingtoneInfo: MyRingtoneInfo?,
        ringtone: Ringtone = defaultRingtone
    ) {
        OLabLogger.warn(
            TAG,
            "backToMainFromPanel startRingtoneFrom=$startFrom curRingtoneInfo=$curRingtoneInfo mResFullDir=$resFullDir"
        )
        // With nothing selected, the current playback is replaced by the default ringtone.
        // `startDefault` returns early if it has already been started.
        if (curRingtoneInfo == null) {
            viewModel?.launch {
                stopRingtone()
                startDefault()
            }
            return
        }

        // Dispatch depends on how playback was last started; a null `startFrom` does nothing.
        when (startFrom) {
            StartFrom.RECORD ->
                backToMainFromRecord(ringtone, getResFullPath(curRingtoneInfo))
            StartFrom.SAVE ->
                backToMainFromSave(ringtone, getResFullPath(curRingtoneInfo))
            StartFrom.START, StartFrom.CHANGE ->
                backToMainFromLibrary(curRingtoneInfo, ringtone)
            else -> {}
        }
    }

    /**
     * 保存铃声后回到主界面
     */
    fun backToMainFromSave(ringtone: Ringtone?, resFullDir: String?) {
        OLabLogger.warn(TAG, "backToMainFromSave startRingtoneFrom=$startFrom")
        viewModel?.launch {
            // `startFrom` is checked again inside the coroutine because it may change before the
            // coroutine runs. Switching it to START afterwards stops a repeated call from
            // replaying again.
            if (startFrom != StartFrom.SAVE) {
                return@launch
            }
            if (ringtone == null || resFullDir == null) {
                startDefault()
                return@launch
            }
            startFrom = StartFrom.START
            stopRingtone()
            //播放自己编辑的铃声
            startRingtone(ringtone, resFullDir, null, panLeftGain)
        }
    }

    /**
     * 从录音编辑界面回到主界面
     */
    fun backToMainFromRecord(ringtone: Ringtone?, resFullDir: String?) {
        OLabLogger.warn(TAG, "backToMainFromRecord startRingtoneFrom=$startFrom")
        viewModel?.launch {
            // Uses the same guard-then-switch sequence as `backToMainFromSave`, but keyed on
            // RECORD.
            if (startFrom != StartFrom.RECORD) {
                return@launch
            }
            if (ringtone == null || resFullDir == null) {
                startDefault()
                return@launch
            }
            startFrom = StartFrom.START
            stopRingtone()
            //播放自己编辑的铃声
            startRingtone(ringtone, resFullDir, null, panLeftGain)
        }
    }

    /**
     * 从铃声列表选择铃声后，回到主界面时调用
     */
    fun backToMainFromLibrary(curRingtoneInfo: MyRingtoneInfo?, ringtone: Ringtone) {
        OLabLogger.warn(TAG, "backToMainFromLibrary startRingtoneFrom=$startFrom")

        // `changeRingtone` sets `startFrom` to CHANGE, so picking again from the library stays on
        // this path.
        if (startFrom == StartFrom.CHANGE || startFrom == StartFrom.START) {
            viewModel?.launch {
                if (curRingtoneInfo != null) {
                    changeRingtone(curRingtoneInfo, ringtone)
                } else {
                    startDefault()
                }
            }
        }
    }

    /**
     * 停止当前播放的铃声
     */
    fun stopRingtone() {
        OLabLogger.warn(TAG, "stopRingtone")
        // The job is cancelled before the player is destroyed. Nulling the player makes the next
        // `startRingtone` build a new one.
        tempJob?.cancel()
        ringtonePlayer?.destroy()
        ringtonePlayer = null
    }

    private fun getResFullPath(ti: MyRingtoneInfo): String {
        return RingtonePaths
            .getDecodesDir() + File.separator + ti.path
    }

    /**
     * Checks the same marker that `decodeRingtoneRes` treats as a finished decode.
     */
    fun hasAudioEditInfo(resDirName: String): Boolean {
        val res = RingtonePaths.getDecodesDir() +
                File.separator + resDirName +
                File.separator + "audioEdit.info"

        return File(res).exists()
    }

    fun hasSuccessMarker(resDirName: String): Boolean {
        return File(
            RingtonePaths.ringtoneResourcesDir,
            resDirName + File.separator + "success"
        ).exists()
    }

    /**
     * A null name produces a file named "null.zip". A missing zip falls back to 10,000,000 bytes.
     */
    fun getZipSize(ringtoneResNameZip: String?): Long {
        val zip = File(
            RingtonePaths.ringtoneResourcesDir + File.separator + ringtoneResNameZip + ".zip"
        )
        OLabLogger.warn(
            TAG,
            "path:" + RingtonePaths.ringtoneResourcesDir + File.separator + ringtoneResNameZip + ".zip"
        )
        return if (zip.exists()) {
            zip.length()
        } else {
            //默认10M
            10000000L
        }
    }

    /**
     * 播放后台音频
     */
    fun playMusic(ringtoneInfo: MyRingtoneInfo) {
        OLabLogger.warn(TAG, "playMusic")
        // Stops the ringtone and releases any earlier music player, so only one source plays at a
        // time.
        stopRingtone()
        releaseMusic()
        val mediaPlayerHelper = MediaPlayerAider()
        val listener = EmptyErrorListener()
        mediaPlayerHelper.setErrorListener(listener)
        // The stored path is parsed as a URI, and the helper is kept for the resume, pause and
        // release calls.
        mediaPlayerHelper.prepare(Uri.parse(ringtoneInfo.path))
        this.mediaPlayerHelper = mediaPlayerHelper
    }

    fun resumeMusic() {
        mediaPlayerHelper?.onResume()
    }

    fun pauseMusic() {
        mediaPlayerHelper?.onPause()
    }

    private var mediaPlayerHelper: MediaPlayerAider? = null

    /**
     * 释放音频播放器
     */
    fun releaseMusic() {
        mediaPlayerHelper?.onDestroy()
        mediaPlayerHelper = null
    }

    /**
     * Set by `onDestroy`, cleared by `bindViewModel`, and checked by `startRingtone`; the decode
     * helpers only log it.
     */
    private var isDestroyed = false
    internal var isPaused = false

    fun pauseAll() {
        onPause()
    }

    //把外部文件解码成pcm的任务
    inner class OggExternalFilesLoadTask(
        private val mResFullDir: String,
        private val mFileName: String,
        private val mInfoResult: (Int, Int, Long, Int, File?) -> Unit
    ) : Callable<Boolean> {

        /**
         * Writes decodes/<source folder name>/<track file name>.pcm and always returns true. A
         * decode failure surfaces as an exception from the task.
         */
        override fun call(): Boolean {
            val track = "$mResFullDir/$mFileName"
            //获取当前目录的名字
            val curDir = File(mResFullDir).name
            OLabLogger.warn(TAG, "OggExternalFilesLoadTask curDir=$curDir")
            //解码目录下同名的文件夹
            val cacheDir = File(RingtonePaths.getDecodesDir(), curDir)
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()  //直接递归
            }
            val cacheFile = File(cacheDir, "$mFileName.pcm")
            writeDecodedPcm(cacheFile, track, mInfoResult)
            return true
        }

        private fun writeDecodedPcm(
            cacheFile: File,
            track: String,
            function: (Int, Int, Long, Int, File?) -> Unit
        ) {
            val decoder = AudioDecoder()
            //解码目标文件路径
            decoder.startDecodeFile(track)
            val fos = FileOutputStream(cacheFile)
            // Reads until the decoder reports finished. The decoder is released and its parameters
            // are reported once, right after the final read. That final buffer is still written
            // afterwards, so the callback fires slightly before the file is complete.
            while (true) {
                if (!decoder.isFinished) {
                    //读一段音频
                    val buffer: ByteArray? = decoder.readDecodedData()
                    if (decoder.isFinished) {
                        //最后一段数据读取后释放解码器并回调音频信息
                        decoder.release()
                        // The parent folder passed here becomes `curDecodeFilesDir` in
                        // `decodeRingtoneRes`.
                        function.invoke(
                            decoder.sampleRate, decoder.channel, decoder.duration, decoder.fileLength, cacheFile.parentFile
                        )
                    }
                    if (buffer != null) {
                        //保存解码后的数据
                        fos.write(buffer)
                    }
                }
                //解码结束
                if (decoder.isFinished) {
                    break
                }
            }
            fos.flush()
            fos.close()
        }
    }

    //从asset加载文件并解码成pcm的任务，解码完成时通过mInfoResult回调音频信息
    inner class OggAssetLoadTask(
        private val mAssetResFullDir: String,//文件夹名
        private val mAssetFileName: String,//文件名
        private val mInfoResult: (Int, Int, Long, Int, File?) -> Unit
    ) : Callable<Boolean> {

        /**
         * The asset path is lower-cased to match how `decodeFromAsset` listed it, while the cache
         * folder keeps the original casing.
         */
        override fun call(): Boolean {
            //asset中文件的完整路径
            val track = "${mAssetResFullDir.lowercase(Locale.getDefault())}/$mAssetFileName"
            //解码目录下同名的文件夹
            val cacheDir = File(RingtonePaths.getDecodesDir(), mAssetResFullDir)
            OLabLogger.warn(
                TAG,
                "OggAssetLoadTask cacheDir=$cacheDir OLabLog.thread=${OLabLogger.getCallerInfo()}"
            )
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val cacheFile = File(cacheDir, "$mAssetFileName.pcm")
            writeDecodedPcm(
                cacheFile,
                BaseApp.INSTANCE.assets.openFd(track),
                mInfoResult
            )
            return true
        }

        private fun writeDecodedPcm(
            cacheFile: File,
            assetFileDescriptor: AssetFileDescriptor,
            function: (Int, Int, Long, Int, File?) -> Unit
        ) {
            val decoder = AudioDecoder()
            decoder.startDecodeAsset(assetFileDescriptor)
            val fos = FileOutputStream(cacheFile)
            while (true) {
                if (!decoder.isFinished) {
                    val buffer: ByteArray? = decoder.readDecodedData()
                    // Uses the same release-then-report order as the external task: the callback
                    // runs before the last buffer reaches the file.
                    if (decoder.isFinished) {
                        decoder.release()
                        // 每解码完一个音频文件,把对应拿到的分配相关信息回调出去
                        function.invoke(
                            decoder.sampleRate, decoder.channel, decoder.duration, decoder.fileLength,
                            cacheFile.parentFile
                        )
                    }
                    if (buffer != null) {
                        fos.write(buffer)
                    }
                }
                if (decoder.isFinished) {
                    break
                }
            }
            fos.flush()
            fos.close()
        }

    }

    /**
     * Read by `backToMainFromPanel` and the `backToMain*` methods to pick what to replay. START is
     * set by `startDefault`, CHANGE by `changeRingtone` and SAVE by `saveAudio`.
     */
    enum class StartFrom {
        SAVE, START, CHANGE, RECORD
    }

    /**
     * Held in `changeMode`, which is not read within this class.
     */
    enum class ChangeMode {
        SAVE, CHANGE
    }

}
