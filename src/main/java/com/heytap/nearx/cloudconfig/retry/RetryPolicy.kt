package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigInstance

/**
 * @description 重试策略基类
 * 在重试时，可插入用户对应的埋点或者处理动作
 */
interface RetryPolicy {

    /**
     * 初始化会话重试策略
     *
     * @param cloudConfigCtrl cloudconfig管理类
     * @param context         上下文
     * @param configHeaders         外部设置的参数
     */
    fun init(cloudConfigCtrl: CloudConfigInstance, context: Context,
             configHeaders: Map<String, String>)

    /**
     * 当会话重试出现请求出错时，回调该方法
     *
     * @param tag 出错自定义标识
     */
    fun onRetryFailed(tag: String)

    /**
     * 会话重试创建后的回调方法
     */
    fun onReset()

    /**
     * Delay to wait before the next retry attempt; DefaultRetryPolicy always returns 30000.
     */
    fun getRetryDelay(): Long

}
