package com.heytap.nearx.cloudconfig.api

import com.heytap.log.TapLogger
import com.heytap.nearx.net.HttpClient

/**
 * Adds environment config, HTTP client, logger and change notification to error logging and
 * statistics.
 */
interface ConfigEnv : ErrorLogger, StatisticSink {

    fun getEnvConfig(): EnvConfig

    fun getHttpClient(): HttpClient

    /**
     * 是否开放调试
     */
    fun isDebuggable(): Boolean

    fun getLogger(): TapLogger

    fun onConfigChanged(type: Int, configCode: String, version: Int)

}
