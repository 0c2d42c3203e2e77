/*
 * Renders the ringtone into a temp file through the resource manager. When that finishes, it
 * copies the temp file into a new MediaStore entry named outFileTitle.wav under labMusicDir,
 * writing a header first and scaling every buffer by the encoder's volume. Success deletes the
 * temp file, resets the pan, clears RecordManager and reports the content URI. Any failure deletes
 * the temp file, clears RecordManager and reports the error message. callbackTag is passed back
 * unchanged in both cases.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.Ringtone
import com.heytap.lab.ringtone.utils.MediaStoreHelper
import com.heytap.lab.ringtone.utils.RecordManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.track.StaticDcsManager
import java.io.File
import java.io.FileInputStream

internal suspend fun saveRingtoneToFileCoroutine(
    dirPath: String,
    ringtone: Ringtone,
    resManager: RingtoneResManager,
    tempFilePath: String,
    outFileTitle: String,
    callback: ((Boolean, String, String) -> Unit)?,
    callbackTag: String
) {
    resManager.stopRingtone()
    // All copying and cleanup happen inside this trailing lambda, which receives the outcome and
    // the encoder used.
    resManager.startRingtone(ringtone, dirPath, tempFilePath, resManager.panLeftGain) { saveSucceed: Boolean, audioEncoder: AudioEncoder ->
        runCatching {
            if (!saveSucceed) {
                // Throwing sends a failed save into the same onFailure cleanup as I/O errors.
                throw RuntimeException("save onSaveFinished saveSucceed=false")
            }
            // use closes the input stream even when the copy throws.
            FileInputStream(tempFilePath).use { fis ->
                val outFilePath = RingtonePaths.labMusicDir + "/" + outFileTitle + ".wav"
                OLabLogger.warn("RingtoneResManager", " save temp OK outFileTitle=$outFileTitle")
                File(RingtonePaths.labMusicDir).mkdirs()
                // A 2500-byte temp file is read as 1024, 1024 and then 452 bytes.
                val buffer = ByteArray(1024)
                // If insert, openOutputStream or audioEditInfo gives null, the save fails like
                // any other error.
                MediaStoreHelper.insert(BaseApp.INSTANCE, File(outFilePath))?.let { uri ->
                    BaseApp.INSTANCE.contentResolver.openOutputStream(uri)?.use { fos ->
                        resManager.audioEditInfo?.let { info ->
                            audioEncoder.writeHeader(fos, info.sampleRate)
                            // The header is written before any samples, using the sample rate from
                            // the edit info.
                            OLabLogger.warn("RingtoneResManager", "mAmplifierFactor = ${audioEncoder.volume}")
                            // Copy the temp file into the output, applying the encoder's gain
                            var readCount = 0
                            // The loop stops at the first non-positive count, including -1 at end
                            // of stream.
                            while (fis.read(buffer).also { readCount = it } > 0) {
                                // The whole buffer is scaled, but only readCount bytes are
                                // written, so stale bytes past the end are never output.
                                RingtoneCommonUtils.scaleSamples(buffer, audioEncoder.volume)
                                fos.write(buffer, 0, readCount)
                            }
                            // The temp file is removed only after the copy completes.
                            File(tempFilePath).takeIf { it.exists() }?.delete()
                            resManager.setPan(0.0f)
                            RecordManager.clear()
                            // With no callback, the generation report is also skipped.
                            if (callback != null) {
                                StaticDcsManager.reportGenerateRingtone()
                                callback.invoke(true, uri.toString(), callbackTag)
                            }
                            // Returning Unit keeps the chain non-null, so the elvis throw fires
                            // only when a step yields null.
                            Unit
                        }
                    }
                } ?: throw RuntimeException("save onSaveFinished no media store output")
            }
        }.onFailure { error ->
            val message = error.message ?: "save onSaveFinished failed"
            OLabLogger.error("RingtoneResManager", "save onSaveFinished failed: $message")
            // Cleanup mirrors the success path: delete the temp file and clear RecordManager, but
            // the pan is left as it is.
            val file = File(tempFilePath)
            if (file.exists()) {
                file.delete()
            }
            RecordManager.clear()
            // The message is the exception's own text, or the fixed fallback when it has none.
            callback?.invoke(false, message, callbackTag)
        }
    }
}
