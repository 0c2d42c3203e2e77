/*
 * Sets up push delivery at startup. init creates notification channels "0" and "1" and reads
 * pushKey and pushSecret from the application's manifest meta-data. It then initializes
 * HeytapPushManager, and registers with it only when the device supports push and both credentials
 * are non-empty. Results of registration and other SDK calls arrive on callbackService, which only
 * logs them. appInfo is loaded once, when the object is first accessed.
 */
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
     * GET_META_DATA is needed for metaData to be filled. metaData is still null if the manifest
     * declares no meta-data, and then the getString calls in init throw.
     */
    private val appInfo = BaseApp.INSTANCE.packageManager.getApplicationInfo(
        BaseApp.INSTANCE.packageName, PackageManager.GET_META_DATA
    )

    // 用于获取SDK注册(反注册)结果
    private val callbackService = object : ICallBackResultService {

        override fun onGetPushStatus(code: Int, status: Int) {
            OLabLogger.warn("PushUtils", "onGetPushStatus ,code:$code status:$status  ")
        }

        override fun onSetPushTime(code: Int, time: String?) {
            OLabLogger.warn("PushUtils", "onSetPushTime ,code:$code time:$time  ")
        }

        override fun onGetNotificationStatus(code: Int, status: Int) {
            OLabLogger.warn("PushUtils", "onGetNotificationStatus ,code:$code status:$status  ")
        }

        override fun onError(code: Int, message: String?) {
            OLabLogger.warn("PushUtils", "onError ,code:$code message:$message  ")
        }

        override fun onUnRegister(code: Int) {
            OLabLogger.warn("PushUtils", "onUnRegister ,code:$code")
        }

        // Only code 0 counts as success. The same string parameter is logged as the registration
        // id on success or as the failure message otherwise.
        override fun onRegister(code: Int, s: String) {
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

    fun init() {
        // 注册通知渠道
        NotificationHelper.createNotificationChannel2(
            BaseApp.INSTANCE.getString(R.string.push_channel_default),
            null,
            IMPORTANCE_DEFAULT, "0"
        )
        // Channel "1" is registered here, but showNotification posts only to channel "0".
        NotificationHelper.createNotificationChannel2(
            BaseApp.INSTANCE.getString(R.string.push_channel_download_and_installation),
            null,
            IMPORTANCE_DEFAULT, "1"
        )
        val appKey = appInfo.metaData.getString("pushKey")
        val appSecret = appInfo.metaData.getString("pushSecret")
        // init runs before isSupportPush and register so that the SDK is set up before either
        // call.
        HeytapPushManager.init(BaseApp.INSTANCE, true)
        if (HeytapPushManager.isSupportPush(BaseApp.INSTANCE)) {
            // Missing or empty credentials skip registration with a warning. Push is then
            // initialized but never registered, and onRegister is not called.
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
