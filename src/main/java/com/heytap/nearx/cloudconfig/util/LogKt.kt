package com.heytap.nearx.cloudconfig.util

import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.ApiEnv

/** Logs a usage error of the SDK, with the environment it happened in. */
fun logError(message: String, apiEnv: ApiEnv, logger: TapLogger) {
    logger.error("CloudConfig", "[$apiEnv] $message")
}
