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
import kotlin.coroutines.Continuation

internal class SaveRingtoneToFileCoroutine(
    private val dirPath: String,
    private val ringtone: Ringtone,
    private val resManager: RingtoneResManager,
    private val callerContinuation: Continuation<*>?,
    private val tempFilePath: String,
    private val outFileTitle: String,
    private val callback: ((Boolean, String, String) -> Unit)?,
    private val callbackTag: String
) {
    suspend fun run() {
        resManager.stopRingtone()
        resManager.startRingtone(ringtone, dirPath, tempFilePath, resManager.getPanLeftGain()) { saveSucceed: Boolean, audioEncoder: AudioEncoder ->
            runCatching {
                // Throwing sends a failed save into onFailure, which deletes the temp file and
                // reports false with this message.
                if (!saveSucceed) {
                    throw RuntimeException("save onSaveFinished saveSucceed=false")
                }
                FileInputStream(tempFilePath).use { fis ->
                    val outFilePath = RingtonePaths.instance.getOutputDir() + "/" + outFileTitle + ".wav"
                    OLabLogger.warn("RingtoneResManager", " save temp OK outFileTitle=$outFileTitle")
                    File(RingtonePaths.instance.getOutputDir()).mkdirs()
                    val buffer = ByteArray(1024)
                    // If createUri, openOutputStream or audioEditInfo gives null, nothing is
                    // written, the temp file stays, and the callback is never invoked.
                    MediaStoreHelper.instance.createUri(BaseApp.INSTANCE, File(outFilePath))?.let { uri ->
                        BaseApp.INSTANCE.contentResolver.openOutputStream(uri)?.use { fos ->
                            resManager.audioEditInfo?.let { info ->
                                audioEncoder.writeWavHeader(fos, info.sampleRate)
                                OLabLogger.warn("RingtoneResManager", "mAmplifierFactor = ${audioEncoder.amplifierFactor}")
                                // Copy the temp file into the output, applying the encoder's gain
                                var readCount = 0
                                // read returns -1 at end of stream. Only readCount bytes are
                                // written, though amplify is applied to the whole 1024-byte
                                // buffer.
                                while (fis.read(buffer).also { readCount = it } > 0) {
                                    RingtoneCommonUtils.instance.amplify(buffer, audioEncoder.amplifierFactor)
                                    fos.write(buffer, 0, readCount)
                                }
                                // The temp file is removed only after the full copy succeeds.
                                File(tempFilePath).takeIf { it.exists() }?.delete()
                                resManager.setProgress(0.0f)
                                RecordManager.instance.clear()
                                // The save is tracked only when a callback exists. Success passes
                                // the MediaStore uri string and callbackTag.
                                if (callback != null) {
                                    StaticDcsManager.reportGenerateRingtone()
                                    callback.invoke(true, uri.toString(), callbackTag)
                                }
                                Unit
                            }
                        }
                    }
                }
            }.onFailure { error ->
                val message = error.message ?: "save onSaveFinished failed"
                OLabLogger.error("RingtoneResManager", "save onSaveFinished failed: $message")
                val file = File(tempFilePath)
                if (file.exists()) {
                    file.delete()
                }
                RecordManager.instance.clear()
                callback?.invoke(false, message, callbackTag)
            }
        }
    }
}
