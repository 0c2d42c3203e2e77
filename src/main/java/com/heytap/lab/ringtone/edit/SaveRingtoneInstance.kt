/*
 * Logs, saves the edit info to outFile, and reports (true, 0) through the optional callback. If
 * saveInstance throws, neither the callback nor the return is reached.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.bean.AudioEditInfo
import com.heytap.lab.utils.OLabLogger
import java.io.File

internal fun saveRingtoneInstance(info: AudioEditInfo, outFile: File?, callback: ((Boolean, Int) -> Unit)?): Boolean {
    OLabLogger.warn("RingtoneResManager", "decodeRingtoneRes OLabLog.threadName=${OLabLogger.getCallerInfo()}")
    info.saveInstance(outFile)
    callback?.invoke(true, 0)
    OLabLogger.warn("RingtoneResManager", "decodeRingtoneRes DECODE_RESULT_CODE_OK")
    return true
}
