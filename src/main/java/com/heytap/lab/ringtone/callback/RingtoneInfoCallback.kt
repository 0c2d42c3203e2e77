/*
 * Functional interface whose one method receives a MyRingtoneInfo.
 */
package com.heytap.lab.ringtone.callback

import com.heytap.lab.ringtone.bean.MyRingtoneInfo

/**
 * @description 铃声信息回调
 */
fun interface RingtoneInfoCallback {
    fun onRingtoneInfo(info: MyRingtoneInfo)
}
