/*
 * Turns connectivity broadcasts into at most one update check per 10-second window. onReceive only
 * schedules the check. After the delay, updateForNetwork reads the update type from dirConfig and
 * the current network name, and decides whether to call checkUpdate(true). The delayPending flag
 * is the only state shared between the broadcast callback and the delayed task.
 */
package com.heytap.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil

/**
 * @Description:网络变化监听器
 */
class NetStateChangeReceiver(private val cloudConfigCtrl: CloudConfigInstance, private val dirConfig:DirConfig) : BroadcastReceiver(){

    /**
     * 启动计时器的标志
     */
    private var delayPending: Boolean = false

    override fun onReceive(context: Context?, intent: Intent) {
        if(intent.action == ConnectivityManager.CONNECTIVITY_ACTION){
            cloudConfigCtrl.logger.debug("NetStateChangeReceiver", "监听到网络变化")
            // Broadcasts that arrive while a check is pending are dropped. A burst of changes
            // therefore yields one check, judged against the network state at the end of the
            // window.
            if (!delayPending) {
                delayPending = true
                //延时x秒去判断当前网络状态
                Handler().postDelayed({
                    delayPending = false
                    cloudConfigCtrl.logger.debug("NetStateChangeReceiver", "延时过后判断当前网络状态")
                    updateForNetwork(context!!)
                }, 10 * 1000L)
            }
        }
    }

    private fun updateForNetwork(context: Context){
        // Type 1 needs the network name to be exactly WIFI. Type 0 accepts anything but UNKNOWN,
        // so a mobile network still triggers checkUpdate(true). Any other value only logs.
        when(dirConfig.networkUpdateType()){
            // 仅WIFI状态下更新
            1 ->{
                if(NetworkStateUtil.getNetworkType(context) == "WIFI"){
                    cloudConfigCtrl.logger.debug("NetStateChangeReceiver", "配置项设置仅WIFI状态下载.....切换["+ NetworkStateUtil.getNetworkType(context) +"]...开始更新")
                    cloudConfigCtrl.checkUpdate(true)
                }
            }
            // 全网络状态下更新
            0->{
                if(NetworkStateUtil.getNetworkType(context) != "UNKNOWN"){
                    cloudConfigCtrl.logger.debug("NetStateChangeReceiver", "配置项设置全网络状态下载.....切换["+ NetworkStateUtil.getNetworkType(context) +"]...开始更新")
                    cloudConfigCtrl.checkUpdate(true)
                }
            }
            else -> {
                cloudConfigCtrl.logger.debug("NetStateChangeReceiver", "当前网络更新类型：${dirConfig.networkUpdateType()}")
            }
        }
    }

}
