/*
 * Receives WeChat SDK callbacks. Each incoming intent, at creation or through onNewIntent, goes to
 * an IWXAPI built with the app id from resources, which calls back onReq or onResp. A successful
 * send-message response grants the daily share reward.
 */
package com.heytap.lab.base.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.WxShareUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest callback intent before that intent is
        // handled.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(
                BaseApp.INSTANCE,
                BaseApp.INSTANCE.getString(R.string.wechat_appId),
                true
            )
        }
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        OLabLogger.warn("WXEntryActivity", "baseResp.errCode = " + baseResp.errCode)
        // Both checks are needed, so a failed or cancelled share, or any other response type,
        // earns no reward.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            OLabLogger.warn("WXEntryActivity", "baseResp.type = " + baseResp.type)
            WxShareUtils.rewardDailyShare()
        }
        // The activity finishes after every response, whether a reward was given or not.
        finish()
    }

    companion object {
    }

}
