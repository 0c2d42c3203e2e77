package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.Ringtone
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

internal class EaseRingtoneCoroutine(
    private val resManager: RingtoneResManager,
    private val callerContinuation: Continuation<*>?,
    private val ringtoneHolder: Ref.ObjectRef<Ringtone>
) {
    private fun setDefaultStarted(value: Boolean) {
        resManager.isDefaultStarted = value
    }

    private fun stopRingtone() {
        resManager.stopRingtone()
    }

    /**
     * Clears isDefaultStarted and stops playback before starting the held ringtone from the Ease
     * decode directory, with a null path argument and the current left-pan gain.
     */
    suspend fun run() {
        setDefaultStarted(false)
        stopRingtone()
        val ringtonePath = RingtonePaths.instance.getDecodesDir() + "/Ease"
        val panShift = this.resManager.getPanLeftGain()
        this.resManager.startRingtone(this.ringtoneHolder.element, ringtonePath, null, panShift)
    }
}
