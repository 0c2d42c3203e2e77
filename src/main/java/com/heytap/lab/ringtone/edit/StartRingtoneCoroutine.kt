package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.bean.AudioEditInfo
import com.heytap.lab.ringtone.bean.Ringtone
import com.heytap.lab.utils.OLabLogger
import java.io.FileOutputStream
import kotlinx.coroutines.coroutineScope

/**
 * Runs the manager's current player over the decoded tracks in resFullDir: to the AudioTrack,
 * looping until the job is cancelled, or, with saveCacheEncodeName (the path of a temp PCM file),
 * once through an AudioEncoder, reporting to function when the pass is written.
 */
internal suspend fun startRingtoneCoroutine(
    editInfo: AudioEditInfo,
    resManager: RingtoneResManager,
    ringtone: Ringtone,
    gain: Int?,
    resFullDir: String,
    saveCacheEncodeName: String?,
    function: ((Boolean, AudioEncoder) -> Unit)?
) = coroutineScope {
    val player = resManager.ringtonePlayer ?: return@coroutineScope
    OLabLogger.warn("RingtoneResManager", "startRingtoneCoroutine gain=$gain encode=$saveCacheEncodeName")
    val encoder = saveCacheEncodeName?.let { AudioEncoder().apply { begin(FileOutputStream(it)) } }
    if (encoder == null) {
        player.initAudioTrack()
    }
    player.resetRingtoneBoas(resFullDir, this)
    player.start(editInfo.duration, ringtone, resFullDir, editInfo.fileLength, encoder, resManager.isPaused, function)
}
