/*
 * Functional interface whose one method receives a NoSpaceDialogType.
 */
package com.heytap.lab.ringtone.callback

import com.heytap.lab.ringtone.bean.NoSpaceDialogType

/**
 * @description 内存不足提示弹窗回调
 */
fun interface NoSpaceDialogCallback {
    fun onNoSpaceDialog(type: NoSpaceDialogType)
}
