/*
 * Receives results of a QQ SDK UI request. Only a completed request has an effect: it grants the
 * daily share reward through WxShareUtils, while cancel, error and warning are only logged at
 * debug level.
 */
package com.heytap.lab.utils

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QQListener: IUiListener {

    companion object{

    }
    override fun onComplete(result: Any?) {
        OLabLogger.debug("QQListener","onComplete")
        WxShareUtils.rewardDailyShare()
    }

    override fun onCancel() {
        OLabLogger.debug("QQListener", "onCancel")
    }

    override fun onError(uiError: UiError?) {
        OLabLogger.debug("QQListener", "onError")
    }

    override fun onWarning(code: Int) {
        OLabLogger.debug("QQListener", "onWarning")
    }

}
