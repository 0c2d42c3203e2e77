/*
 * Environment contract that is also an ErrorLogger and StatisticSink, exposing URL config, an HTTP
 * client, a debug flag, a logger and a config-change callback.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.log.TapLogger
import com.heytap.nearx.net.HttpClient

interface ConfigEnv : ErrorLogger, StatisticSink {

    val envConfig: EnvConfig

    val httpClient: HttpClient

    /**
     * 是否开放调试
     */
    val isDebuggable: Boolean

    val logger: TapLogger

    fun onConfigChanged(type: Int, configCode: String, version: Int)

}
