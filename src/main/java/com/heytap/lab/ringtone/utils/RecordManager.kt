package com.heytap.lab.ringtone.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.utils.OLabLogger
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Records the voice track from the microphone into the decode folder of the ringtone that plays,
 * as 16-bit stereo PCM at that ringtone's sample rate, so the editor mixes it as one more track.
 * While a take runs it is written under a ".part" name, which the editor does not read.
 */
object RecordManager {
    private const val TAG = "RecordManager"
    private const val VOICE_FILE = "voice.pcm"

    private var audioRecord: AudioRecord? = null
    private var reader: Thread? = null

    @Volatile
    private var recording = false

    /** 100 ms ticks of the take, counted by the record panel. */
    var elapsedTime = 0L

    /** Length of the ringtone in seconds, the longest take. */
    var totalTime = 0L

    val progress: Int
        get() = if (totalTime <= 0) 100 else (elapsedTime * 10 / totalTime).toInt().coerceIn(0, 100)

    /** The decode folder of the ringtone that plays, which holds its audioEdit.info. */
    val saveDir: String
        get() = RingtoneResManager.instance.resFullDir ?: (RingtonePaths.getDecodesDir() + File.separator + "Ease")

    fun getRecordFilePath(): String = saveDir + File.separator + VOICE_FILE

    fun getRecordFileSize(): Int? = File(getRecordFilePath()).takeIf { it.exists() }?.length()?.toInt()

    private val partFile: File
        get() = File(getRecordFilePath() + ".part")

    /** Opens the microphone; a take recorded before goes back to its ".part" name to be continued. */
    @SuppressLint("MissingPermission")
    fun prepare() {
        if (audioRecord != null) {
            return
        }
        val recorded = File(getRecordFilePath())
        if (recorded.exists() && !partFile.exists()) {
            recorded.renameTo(partFile)
        }
        val sampleRate = RingtoneResManager.instance.audioEditInfo?.sampleRate ?: 44100
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize.coerceAtLeast(2048)
        )
        OLabLogger.warn(TAG, "prepare sampleRate=$sampleRate state=${audioRecord?.state}")
    }

    /** Starts a new take. */
    fun startSession() {
        prepare()
        partFile.parentFile?.mkdirs()
        partFile.delete()
        resumeRecording()
    }

    /** Goes on recording, appending to the take. */
    fun resumeRecording() {
        val record = audioRecord ?: return
        if (recording) {
            return
        }
        recording = true
        record.startRecording()
        val out = FileOutputStream(partFile, true)
        reader = thread(name = TAG) {
            val mono = ShortArray(1024)
            val stereo = ByteArray(mono.size * 4)
            out.use {
                while (recording) {
                    val read = record.read(mono, 0, mono.size)
                    if (read <= 0) {
                        continue
                    }
                    for (i in 0 until read) {
                        val sample = mono[i].toInt()
                        for (side in 0..1) {
                            stereo[i * 4 + side * 2] = sample.toByte()
                            stereo[i * 4 + side * 2 + 1] = (sample shr 8).toByte()
                        }
                    }
                    it.write(stereo, 0, read * 4)
                }
            }
        }
    }

    fun onPause() {
        recording = false
        reader?.join()
        reader = null
        runCatching { audioRecord?.stop() }
    }

    /** Frees the microphone; the take gets its ".pcm" name, which the editor mixes in. */
    fun release() {
        onPause()
        audioRecord?.release()
        audioRecord = null
        if (partFile.exists()) {
            partFile.renameTo(File(getRecordFilePath()))
        }
    }

    fun deleteRecordFile() {
        partFile.delete()
        File(getRecordFilePath()).delete()
    }

    fun clear() {
        release()
        deleteRecordFile()
        elapsedTime = 0L
        totalTime = 0L
    }
}
