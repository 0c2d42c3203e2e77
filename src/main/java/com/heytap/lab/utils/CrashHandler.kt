/*
 * Installs itself as the process-wide uncaught exception handler, sends each crash message to the
 * feedback SDK and then passes the crash to the handler that was installed before it. init has to
 * run first, because it creates the helper and remembers the previous handler.
 */
package com.heytap.lab.utils

import android.content.Context
import com.customer.feedback.sdk.FeedbackHelper
import com.heytap.lab.BaseApp

/**
 * 异常捕获处理
 *
 */
class CrashHandler private constructor(context: Context) : Thread.UncaughtExceptionHandler {
    private lateinit var mHelper: FeedbackHelper
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    companion object {
        val instance: CrashHandler
            get() = SingletonHolder(::CrashHandler).getInstance(BaseApp.INSTANCE)
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        try {
            mHelper = FeedbackHelper.getInstance(context)
            // 获取默认异常处理器
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            // 将异常处理器设置为当前实例
            Thread.setDefaultUncaughtExceptionHandler(this)
        } catch (e: Throwable) {
            OLabLogger.error("CrashHandler", "init error ${e.message}")
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // If init never ran, reading the lateinit helper throws. This catch absorbs that, so the
        // previous handler below still receives the crash.
        try {
            // 通过FeedbackHelper上传Crash信息
            mHelper.FbLogE(ex.message)
        } catch (e: Exception) {
            OLabLogger.error("CrashHandler", "uncaughtException ${e.message}")
        }
        // 若存在默认的异常处理器，调用默认的异常处理器结束处理
        defaultHandler?.uncaughtException(thread, ex)
    }
}
