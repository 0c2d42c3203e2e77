/*
 * Mixes several per-instrument PCM files into one multi-track stream, runs it through an
 * AudioEditor for speed and pitch processing, and either plays the result on an AudioTrack or
 * hands it to an AudioEncoder. resetRingtoneBoas gives each .pcm file an index, which
 * applyRingtone and playVoice turn into per-track volumes. start runs a producer coroutine that
 * reads and processes one chunk per part under cacheLock, while the consumer writes each chunk to
 * the track or encoder. pause and resume gate the producer through pauseLock, and destroy wakes it
 * and frees the editor, track and streams.
 */
package com.heytap.lab.ringtone.edit

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Process
import com.heytap.lab.ringtone.bean.AudioTrackWriter
import com.heytap.lab.ringtone.bean.Ringtone
import com.heytap.lab.ringtone.utils.RecordManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.OLabLogger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FilenameFilter
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce

/**
 * Each instrument occupies two consecutive tracks in the editor, so instrument index i controls
 * tracks 2i and 2i+1.
 */
class RingtoneEditor(
    private val instrumentCount: Int,
    private val sampleRate: Int,
) {

    /**
     * Both locks live in the companion object, so every instance shares them and one editor's
     * destroy or resume contends with another editor's producer.
     */
    companion object {
        // 暂停/恢复等待锁
        private val pauseLock = java.lang.Object()

        // 多线程资源访问互斥锁
        private val cacheLock = Object()
    }

    /**
     * destroy sets this before it takes cacheLock, so a resetRingtoneBoas loop that already holds
     * the lock can see it through the volatile read and stop early.
     */
    @Volatile
    private var cacheDestroyed = false

    // 标记是否已替换铃声队形音色打包
    private var ringtoneReady = false
    /**
     * The producer checks this both before and inside cacheLock; once it is true the producer
     * leaves its loop and the channel closes.
     */
    private var isDestroyed = false

    // 标记队形是否开始
    private var isStarted = false

    // 标记是否进入后台
    private var isPaused = false

    // 传给音频编辑器的队列大小
    private var queueSize = 100

    // 当前读取的文件片段序号
    private var partCount = 1
    /**
     * Two tracks per instrument, so 4 instruments give 8 tracks for the AudioEditor.
     */
    private var trackCount = instrumentCount * 2

    // 音频文件缓存，键为文件路径
    private val pcmBuffers = mutableMapOf<String, ByteArrayOutputStream>()

    /**
     * Maps a full .pcm path to its position in the folder listing. resetRingtoneBoas fills it, and
     * applyRingtone and playVoice read it.
     */
    private val voiceIndexes: ConcurrentHashMap<String, Int> =
        ConcurrentHashMap<String, Int>()

    // 乐器音频数据流集合
    private var partStreams: MutableList<BufferedInputStream> = mutableListOf()
    /**
     * Stays null until initAudioTrack runs, and while it is null writeToTrack drops every chunk.
     */
    private var audioTrack: AudioTrack? = null

    // 音频编辑器对象，用于变速、调音、音频通道数转换等操作
    private var audioEdit: AudioEditor? =
        AudioEditor(
            trackCount,
            sampleRate,
            queueSize,
            RingtoneResManager.getInstance().speed,
            16
        )

    init {
        audioEdit?.setQueueSize(queueSize)
    }

    /**
     * Must run before start in playback mode, or chunks have no track to go to. It also raises the
     * calling thread's priority and starts playback at once.
     */
    fun initAudioTrack() {
        Process.setThreadPriority(-19)
        val audioFormat: AudioFormat =
            AudioFormat.Builder()
                .setChannelMask(12)
                .setSampleRate(sampleRate)
                .setEncoding(2)
                .build()
        audioTrack = AudioTrack.Builder()
            .setAudioFormat(
                audioFormat
            )
            .build()
        audioTrack?.play()
    }

    private fun writeWriter(writer: AudioTrackWriter) {
        writeToTrack(writer.data, writer.offset, writer.size)
    }

    /**
     * Drops the data when the track is stopped or was never initialised; otherwise it writes using
     * the given offset and byte count.
     */
    private fun writeToTrack(bs: ByteArray, i: Int, size: Int) {
        // audioTrack write data as the pcm data.
        audioTrack?.apply {
            if (playState == AudioTrack.PLAYSTATE_STOPPED) {
                return
            } else if (state == AudioTrack.STATE_UNINITIALIZED) {
                return
            }
            write(bs, i, size)
        }
    }

    /**
     * Acts only on the first part, so in looped playback the files are reopened, after closing the
     * old streams, each time partCount wraps to 1. Files open in listing order, which gives each
     * stream the index i that processStreams uses to place it. An unreadable folder yields an
     * empty list.
     */
    private fun openPartStreams(list: MutableList<BufferedInputStream>, externalDirPath: String) {
        if (!isFirstPart()) {
            return
        }
        list.forEach {
            it.close()
        }
        list.clear()
        val instrumentPcms = File(externalDirPath).list(PcmFileFilter) ?: emptyArray()
        for (i in instrumentPcms.indices) {
            list.add(
                BufferedInputStream(
                    FileInputStream(
                        "$externalDirPath/${instrumentPcms[i]}"
                    )
                )
            )
        }
    }

    private fun isFirstPart(): Boolean {
        return partCount == 1
    }

    /**
     * 根据队形方案进行混音
     */
    private fun applyRingtone(ringtone: Ringtone, externalDirPath: String) {
        // Mutes every instrument track first, so only the sounds chosen for the current grid cell
        // become audible.
        for (i in 0 until instrumentCount) {
            audioEdit?.setVolume(i * 2, 0, 1)
            audioEdit?.setVolume(i * 2 + 1, 0, 1)
        }
        // Each name is looked up as externalDirPath/name.pcm, so the index must have been built
        // for the same folder; names with no index are ignored.
        val soundList = ringtone.data[RingtoneResManager.getInstance().gridY][RingtoneResManager.getInstance().gridX] // 获取队形方案第X列，第Y行的音色
        soundList.forEach {
            val index = voiceIndexes["$externalDirPath/$it.pcm"]
            if (index != null) {
                // Both tracks of the instrument get the same gain, so index 2 sets tracks 4 and 5.
                audioEdit?.setVolume(index * 2, RingtoneResManager.getInstance().panLeftGain, 1)
                audioEdit?.setVolume(index * 2 + 1, RingtoneResManager.getInstance().panLeftGain, 1)
            }
        }
    }

    // 配置人声音量
    private fun playVoice(voiceFilePath: String?) {
        OLabLogger.warn("RingtoneEdit", "playVoice voiceFilePath=$voiceFilePath")
        // A null path, or a path that resetRingtoneBoas did not index, leaves the volumes
        // unchanged.
        if (voiceFilePath != null) {
            val index = voiceIndexes[voiceFilePath]
            if (index != null) {
                OLabLogger.warn("RingtoneEdit", "playVoice index=$index")
                audioEdit?.setVolume(index * 2, RingtoneResManager.getInstance().panRightGain, 1)
                audioEdit?.setVolume(index * 2 + 1, RingtoneResManager.getInstance().panRightGain, 1)
            }
        }
    }

    // 铃声库资源初始化
    fun resetRingtoneBoas(resFullDirPath: String, coroutineScope: CoroutineScope) {
        OLabLogger.warn("RingtoneEdit", "resetRingtoneBoas")
        // The lock is held for the whole rebuild, so the producer and destroy never see a
        // half-built index.
        synchronized(cacheLock) {
            OLabLogger.warn(
                "RingtoneEdit",
                "resetRingtoneBoas in LOCK isCacheDestroy=$cacheDestroyed"
            )
            // 已销毁时不再加载
            if (cacheDestroyed) {
                return
            }
            pcmBuffers.clear() // 加载新铃声库前清理缓存
            voiceIndexes.clear()

            // Indexes start at 0 and follow the order of the file listing; an unreadable folder
            // leaves the maps empty.
            var index = 0
            val pcmFiles = File(resFullDirPath).list(PcmFileNameFilter) ?: emptyArray()
            for (pcmFileName in pcmFiles) {
                // Throws if the caller's scope was cancelled, which abandons the rebuild with the
                // index partly filled.
                coroutineScope.ensureActive()
                if (cacheDestroyed) {
                    break
                }
                val pcmFilePath = "$resFullDirPath/$pcmFileName"
                if (pcmBuffers.containsKey(pcmFilePath)) {
                    continue
                }
                voiceIndexes[pcmFilePath] = index
                index++
            }
        }
    }

    // 拼接每列数据
    private fun processStreams(list: List<BufferedInputStream>, tempData: ByteArray, outData: ByteArray) {
        // Reads the next chunk of every stream into one buffer and lets remapChannels place it at
        // position i of the combined data. A stream at end of file is closed instead, and its slot
        // in the output keeps its earlier bytes.
        for (i in list.indices) {
            val read = list[i].read(tempData)
            if (read >= 0) {
                audioEdit?.remapChannels(tempData, outData, i, trackCount, 16, tempData.size)
            } else {
                list[i].close()
            }
        }
    }


    /**
     * 开始播放
     *
     * @param externalDirPath 铃声的目录
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun start(
        duration: Long,
        ringtone: Ringtone,
        externalDirPath: String,
        length: Int, audioEnc: AudioEncoder? = null,
        isPausedBeforeStart: Boolean = false,
        onEditComplete: ((Boolean, AudioEncoder) -> Unit)? = null,
    ) {
        OLabLogger.warn(
            "RingtoneEdit",
            "start isStarted=$isStarted audioEnc=$audioEnc externalDirPath=$externalDirPath isPausedBeforeStart=$isPausedBeforeStart this=$this"
        )
        // coroutineScope returns only after both the producer and the consumer below have
        // finished.
        coroutineScope {
            if (isStarted) { // 队形已经开始 直接return
                return@coroutineScope
            }
            isStarted = true

            // 单个片段读取的字节数
            val inSize = 3528
            // The division truncates: a length of 10000 gives 10000 / 3528 = 2.83, so 2 parts, and
            // the trailing bytes are never read.
            val partNum = (length.toFloat() / inSize).toInt() // 总共需要读取的片段个数

            // The output size depends on the current speed, and the loop recomputes it when the
            // speed flag is set.
            var outSize = RingtoneResManager.getInstance().scaleForSpeed(inSize)
            val inData = ByteArray(inSize)
            var brick: ByteArray = ByteArray(outSize)

            // 各乐器片段拼接后的数据
            val tempData: ByteArray = ByteArray(instrumentCount * inSize)

            var maxAmplitude = 1
            partStreams = mutableListOf()

            isPaused = isPaused || isPausedBeforeStart// 后台下载任务未创建外部提前配置isPaused

            OLabLogger.warn("RingtoneEdit", "partNum=$partNum inSize=$inSize duration=$duration fileLen=$length")
            // Producer side: each iteration builds one processed chunk and suspends on send until
            // the consumer takes it.
            val channel = produce<AudioTrackWriter> {
                Process.setThreadPriority(-19)

                // In playback mode partCount wraps to 1 after the last part, so this loop repeats
                // until destroy runs or isStarted turns false. In encoding mode it ends after
                // partNum parts.
                while (partCount <= partNum) {
                    if (audioEnc == null) { // 后台任务中，不需要暂停
                        // Blocks the whole thread, not just the coroutine, until resume or destroy
                        // calls notify.
                        synchronized(pauseLock) {
                            if (isPaused) {
                                pauseLock.wait()
                            }
                        }
                    }

                    ensureActive()
                    if (isDestroyed || !isStarted) {
                        break
                    }
                    val start = System.currentTimeMillis()
                    var size = 0

                    // cacheLock 保证 destroy 与数据处理互斥
                    synchronized(cacheLock) {
                        // Checked again under the lock because destroy may have run while this
                        // thread waited for it. Returning ends the producer and closes the
                        // channel.
                        if (isDestroyed) {
                            return@produce
                        }
                        // With no completion callback the ready flag is cleared on every part, so
                        // a grid change or a restart at part 1 is always picked up. With a
                        // callback the setup runs only once.
                        if (onEditComplete == null) {
                            ringtoneReady = false
                        }
                        if ((RingtoneResManager.getInstance().gridChanged || isFirstPart()) && !ringtoneReady) {
                            openPartStreams(partStreams, externalDirPath)// 根据铃声的目录获取，图谱库下的所有列音频信息
                            applyRingtone(ringtone, externalDirPath)
                            playVoice(RecordManager.getRecordFilePath())
                            RingtoneResManager.getInstance().gridChanged = false
                            ringtoneReady = true
                        }

                        // When this flag is set, the output buffer is resized for the new speed
                        // and the editor's speed is updated before processing. The flag is then
                        // cleared, so this happens once per change.
                        if (RingtoneResManager.getInstance().isSpeedDefault) {
                            outSize = RingtoneResManager.getInstance().scaleForSpeed(inSize)
                            brick =
                                ByteArray(outSize)
                            audioEdit?.setSpeed(RingtoneResManager.getInstance().speed) // 设置速度
                            RingtoneResManager.getInstance().isSpeedDefault = false
                        }
                        try {
                            processStreams(partStreams, inData, tempData)
                            // If the editor is null or an exception is thrown, size stays 0 and an
                            // empty chunk is still sent.
                            size = audioEdit?.process(tempData, brick, tempData.size, brick.size, 1) ?: 0 // 变调处理
                            val end = System.currentTimeMillis()
                        } catch (e: Exception) {
                            OLabLogger.error("RingtoneEdit", "audioEdit?.process e=$e")
                        }
                    }
                    // Sends a copy because brick is refilled on the next iteration while the
                    // consumer may still hold this chunk. The byte count is size times four.
                    send(AudioTrackWriter(brick.clone(), 0, size * 4, partCount))
                    partCount++
                    if (partCount == (partNum + 1)) { // 对于后台任务，只会编码一遍，需要finish,不需要partCount复位
                        if (audioEnc == null) partCount = 1
                    }
                }
            }

            // Counts chunks as they are received, apart from partCount, which the producer may
            // already have advanced or wrapped.
            var consumerPartCount = 1

            channel.consumeEach {
                Process.setThreadPriority(-19)
                // Encoding path: tracks the largest amplitude seen and streams every chunk to the
                // encoder.
                if (audioEnc != null) {
                    maxAmplitude = max(maxAmplitude, abs(RingtoneCommonUtils.maxAmplitude(it.data).toInt()))
                    audioEnc.writePcm(it.data, it.size)

                    OLabLogger.warn(
                        "RingtoneEdit",
                        "received maxAmplitude=$maxAmplitude mIsDestroyed=$isDestroyed mPartCount=$partCount consumerPartCount=$consumerPartCount"
                    )

                    // Reports failure when destruction interrupts encoding before the last part
                    // arrives.
                    if (isDestroyed && (consumerPartCount < partNum)) {
                        onEditComplete?.invoke(false, audioEnc)
                    }

                    // After the last part the gain comes from the peak. Below Short.MAX_VALUE / 2
                    // it is 2; otherwise integer division applies, so a peak of 20000 gives 32767
                    // / 20000 = 1. maxAmplitude starts at 1, so the divisor is never zero.
                    if (consumerPartCount == partNum) {
                        audioEnc.volume = (
                            if (maxAmplitude < Short.MAX_VALUE / 2) {
                                2F
                            } else {
                                (Short.MAX_VALUE / maxAmplitude).toFloat()
                            }
                        )
                        audioEnc.finish()
                        onEditComplete?.invoke(true, audioEnc)
                    }
                } else {
                    writeWriter(it)
                }
                consumerPartCount++
            }
        }
    }

    /**
     * Order matters: the paused producer is woken first so it can reach its destroyed check, and
     * cacheDestroyed is set before taking cacheLock so a running resetRingtoneBoas stops sooner.
     */
    fun destroy() {
        OLabLogger.warn("RingtoneEdit", "destroy")

        // 解决和resume**多线程问题**
        synchronized(pauseLock) {
            isPaused = false
            pauseLock.notify() //唤醒可能在等待暂停的线程
        }

        cacheDestroyed = true
        // Everything the producer touches is released under cacheLock, so it is never freed in the
        // middle of a part.
        synchronized(cacheLock) {
            OLabLogger.warn("RingtoneEdit", "destroy ing")
            isDestroyed = true
            isStarted = false
            audioEdit?.destroy() //释放内存
            audioEdit = null
            audioTrack?.release()
            audioTrack = null
            // If one close throws, the remaining closes in both lists are skipped, but the lists
            // are still cleared below.
            try {
                pcmBuffers.values.forEach { it.close() }
                partStreams.forEach { it.close() }
            } catch (e: IOException) {
                OLabLogger.error("RingtoneEdit", "destroy close e = ${e.message}")
            }
            partStreams.clear()
            pcmBuffers.clear()
            voiceIndexes.clear()
        }
        OLabLogger.warn("RingtoneEdit", "destroy ed")
    }

    /**
     * Notifies only when a pause was recorded, so calling resume while running does nothing.
     */
    fun resume() {
        OLabLogger.warn("RingtoneEdit", "resume pause=$isPaused isStarted=$isStarted")
        synchronized(pauseLock) {
            if (isPaused) {
                isPaused = false
                pauseLock.notify()
            }
        }
    }

    /**
     * Takes effect at the producer's next loop check, so a part already in progress still
     * completes. Encoding runs ignore the pause.
     */
    fun pause() {
        OLabLogger.warn("RingtoneEdit", "pause")
        isPaused = true
    }

    /**
     * Matches the .pcm suffix only, case sensitive. openPartStreams uses it to open the instrument
     * streams.
     */
    private object PcmFileFilter : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            return name.endsWith(".pcm")
        }
    }

    /**
     * Uses the same suffix rule, and resetRingtoneBoas uses it to build the index.
     */
    private object PcmFileNameFilter : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            return name.endsWith(".pcm")
        }
    }
}
