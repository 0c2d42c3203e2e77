package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.bean.AudioEditInfo
import com.heytap.lab.utils.OLabLogger
import java.io.File
import kotlin.jvm.internal.Ref

internal class SaveRingtoneInstance(
    private val infoHolder: Ref.ObjectRef<AudioEditInfo>,
    private val fileHolder: Ref.ObjectRef<File?>,
    private val callback: ((Boolean, Int) -> Unit)?
) {
    /**
     * Once saveInstance returns, this always reports success, as (true, 0). If saveInstance
     * throws, neither the callback nor the return happens.
     */
    fun save(): Boolean {
        val info = infoHolder.element
        val outFile = fileHolder.element
        OLabLogger.warn("RingtoneResManager", "decodeRingtoneRes OLabLog.threadName=${OLabLogger.getCallerInfo()}")
        info.saveInstance(outFile)
        callback?.invoke(true, 0)
        OLabLogger.warn("RingtoneResManager", "decodeRingtoneRes DECODE_RESULT_CODE_OK")
        return true
    }
}
