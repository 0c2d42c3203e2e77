/*
 * Follows one config of a DirConfig through loading, folding step codes into the single state
 * integer and calling registered listeners on selected transitions.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.sync.DirConfig

data class ConfigTrace(
    val dirConfig: DirConfig,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = 0,
    /*是否自带配置*/
    var isHardcode: Boolean = false,
    /*是否预置*/
    var isPreload: Boolean = false,
    /*配置项状态*/
    var state: Int = 0,
    // 当前步骤
    var currStep: Int = 0,
    //配置最终存储路径
    var configPath: String = ""
) {

    /** The most entries a provider of this config keeps; 0 until its first provider sets it. */
    var maxCacheSize: Int = 0

    /**
     * 根据不同状态更新状态
     * */
    fun updateState(state: Int) {
        when (state) {
            10, 40 -> {
                // Keeps the part of the state below the code and puts the code on top: state 23
                // with code 10 gives 3 + 10 = 13, then code 40 gives 13 + 40 = 53.
                this.state = this.state % state + state
            }
            1, 101 -> {
                this.state = state
                notifyListeners()
            }
            // Adds rather than replaces, so 101 then 200 gives 301, which isFinishedState accepts.
            200 -> {
                this.state += state
                notifyListeners()
            }
            else -> {
                this.state += state
            }
        }
    }

    /*
     * 是否可用状态
     * */
    fun isValid(): Boolean {
        // Valid only below 10 and not ending in 1, so 0 passes while 1 and 10 fail.
        return !isUnmatchedState(state) && state < 10
    }


    /**
     * Iterates a copy so a listener may add or remove listeners during the call.
     */
    private fun notifyListeners() = listeners.toList().forEach { it.invoke(state) }

    private val listeners = mutableListOf<(state: Int) -> Unit>()

    /**
     * 添加一个配置项状态监听。
     * */
    fun addListener(action: (state: Int) -> Unit) {
        synchronized(listeners) {
            if (!listeners.contains(action)) {
                listeners.add(action)
            }
        }
    }

    /**
     * 移除指定监听器
     * */
    fun removeListener(action: (state: Int) -> Unit): Boolean {
        synchronized(listeners) {
            return listeners.remove(action)
        }
    }

    fun describeErrorCode(): String {
        return "errorCode:$state ->" + if (isUnmatchedState(state)) {
            "未匹配到正确的配置项"
        } else {
            // Unless the state ends in 1, the message is chosen by currStep alone.
            when (currStep) {
                -101 -> "配置项检查更新失败。"
                -4 -> "网络不可用或者检查太频繁"
                -3 -> "配置项紧急停用。。"
                -2 -> "错误的配置项code或者产品id。"
                0 -> "配置项文件下载出错。"
                1 -> "配置项文件校验异常。"
                2 -> "配置项解压错误。"
                3 -> "配置项数据预读取错误。"
                4 -> "未匹配到正确的配置项。"
                else -> "发生未知错误。"
            }
        }
    }

    /*
    *  错误码是否可重试
    * */
    fun isRetryable(code: Int): Boolean {
        // Only codes of 200 or more can be retried, and then just for the five listed steps.
        if (code >= 200) {
            return currStep == -8 || currStep == -3
                    || currStep == -1
                    || currStep == -11
                    || currStep == -12
        }
        return false
    }
}
