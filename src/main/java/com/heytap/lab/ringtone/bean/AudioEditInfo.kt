/*
 * Saves an audio clip's sample rate, channel count, duration and data length as a properties file
 * named audioEdit.info in a cache directory, and reads it back. saveInstance writes the file only
 * when none exists, so the first values saved stay until the file is deleted.
 * obtainAudioEditInfoInstance loads the file on the IO dispatcher and uses fixed defaults for any
 * key that is absent.
 */
package com.heytap.lab.ringtone.bean

import com.heytap.lab.utils.OLabLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description 音频的基础信息
 * @param sampleRate 采样率
 * @param channel 频道数
 * @param duration 时长
 * @param fileLength 数据长度
 */
data class AudioEditInfo(
    val sampleRate: Int, // 采样率
    val channel: Int,    // 频道数
    val duration: Long,  // 时长
    val fileLength: Int  // 数据长度
) {
    /**
     * 保存为文件实例
     * @param cacheDirFile 保存路径
     */
    fun saveInstance(cacheDirFile: File?) {
        if (cacheDirFile != null && !cacheDirFile.exists()) {
            cacheDirFile.mkdirs()
        }
        val infoFile = File(cacheDirFile, "audioEdit.info")
        // An existing info file is left as it is, so a later call with different values does not
        // change it.
        if (infoFile.exists()) return

        runCatching {
            OLabLogger.warn("AudioEditInfo", "saveInstance thread=${OLabLogger.getCallerInfo()}")
            infoFile.createNewFile()
        }.onFailure {
            val msg = it.message
            OLabLogger.error("AudioEditInfo", msg ?: "saveInstance error")
        }

        // Each value is stored as its decimal string, and the reader parses it back with toInt or
        // toLong.
        val properties = Properties()
        properties.setProperty("sampleRate", sampleRate.toString())
        properties.setProperty("channel", channel.toString())
        properties.setProperty("duration", duration.toString())
        properties.setProperty("fileLength", fileLength.toString())

        FileOutputStream(infoFile).use {
            properties.store(it, null)
        }
    }
}
/**
 * 读取AudioEditInfo实例
 *
 * @param cacheDirFile 保存路径
 */
suspend fun obtainAudioEditInfoInstance(cacheDirFile: File?): AudioEditInfo? {
    if (null == cacheDirFile) return null
    val infoFile = File(cacheDirFile, "audioEdit.info")
    // Null is returned without switching threads when there is no directory or no saved file.
    if (!infoFile.exists()) return null

    return withContext(Dispatchers.IO) {
        val fis = FileInputStream(infoFile)
        fis.use {
            val properties = Properties()
            properties.load(it)

            // A missing key falls back to its default, but a key whose value is not a number makes
            // toInt or toLong throw.
            val sampleRate = properties.getProperty("sampleRate", 44100.toString()).toInt()
            val channel = properties.getProperty("channel", 2.toString()).toInt()
            val duration = properties.getProperty("duration", 16000L.toString()).toLong()
            val fileLength = properties.getProperty("fileLength", (2822400 + 4).toString()).toInt()
            AudioEditInfo(sampleRate, channel, duration, fileLength)
        }
    }
}
