/*
 * Stops the current ringtone and restarts it from the Ease folder in the decodes directory,
 * keeping the manager's current left pan gain.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.Ringtone

internal suspend fun easeRingtoneCoroutine(resManager: RingtoneResManager, ringtone: Ringtone) {
    // The default-started flag is cleared before stopping, so this start is not treated as a
    // default one.
    resManager.isDefaultStarted = false
    resManager.stopRingtone()
    val ringtonePath = RingtonePaths.getDecodesDir() + "/Ease"
    val panShift = resManager.panLeftGain
    resManager.startRingtone(ringtone, ringtonePath, null, panShift)
}
