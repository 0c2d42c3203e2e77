package com.heytap.lab.push

import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.content.pm.PackageManager
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.OLabLogger
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService

object PushUtils {
    /**
     * Evaluated on first access to PushUtils. GET_META_DATA is needed for metaData to be filled.
     */
    private val appInfo = BaseApp.INSTANCE.packageManager.getApplicationInfo(
        BaseApp.INSTANCE.packageName, PackageManager.GET_META_DATA
    )

    // 用于获取SDK注册(反注册)结果
    private val callbackService = object : ICallBackResultService {

        override fun onGetPushStatus(p0: Int, p1: Int) {
            OLabLogger.warn("PushUtils", "onGetPushStatus ,p0:$p0 p1:$p1  ")
        }

        override fun onSetPushTime(p0: Int, p1: String?) {
            OLabLogger.warn("PushUtils", "onSetPushTime ,p0:$p0 p1:$p1  ")
        }

        override fun onGetNotificationStatus(p0: Int, p1: Int) {
            OLabLogger.warn("PushUtils", "onGetNotificationStatus ,p0:$p0 p1:$p1  ")
        }

        override fun onError(p0: Int, p1: String?) {
            OLabLogger.warn("PushUtils", "onError ,p0:$p0 p1:$p1  ")
        }

        override fun onUnRegister(p0: Int) {
            OLabLogger.warn("PushUtils", "onUnRegister ,p0:$p0")
        }

        override fun onRegister(code: Int, s: String) {
            // Code 0 means success, and s is the register id. Any other code means failure, and s
            // is the message.
            if (0 == code) {
                //注册服务的注册ID
                OLabLogger.warn("PushUtils", "registered successfully,registerId:$s")
            } else {
                //注册失败
                OLabLogger.warn(
                    "PushUtils",
                    "registered failed,code=$code,msg=$s"
                )
            }
        }
    }

    /**
     * The channel ids "0" and "1" must match the ids used when posting. NotificationHelper posts
     * to "0".
     */
    fun init() {
        // 注册通知渠道
        NotificationHelper.createNotificationChannel2(
            BaseApp.INSTANCE.getString(R.string.push_channel_default),
            null,
            IMPORTANCE_DEFAULT, "0"
        )
        NotificationHelper.createNotificationChannel2(
            BaseApp.INSTANCE.getString(R.string.push_channel_download_and_installation),
            null,
            IMPORTANCE_DEFAULT, "1"
        )
        // Credentials come from the manifest meta-data keys pushKey and pushSecret.
        val appKey = appInfo.metaData.getString("pushKey")
        val appSecret = appInfo.metaData.getString("pushSecret")
        // init runs before isSupportPush and register.
        HeytapPushManager.init(BaseApp.INSTANCE, true)
        if (HeytapPushManager.isSupportPush(BaseApp.INSTANCE)) {
            // Without both credentials, push is never registered and only a warning is logged.
            if (!appKey.isNullOrEmpty() && !appSecret.isNullOrEmpty())
                HeytapPushManager.register(
                    BaseApp.INSTANCE,
                    appKey,
                    appSecret,
                    callbackService
                )
            else OLabLogger.warn("PushUtils", "appKey or appSecret is null")
        }
    }
}
