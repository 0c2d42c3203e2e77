package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.api.areaUrl

/**
 * The server environment: RELEASE checks the area's server and trusts the release key, TEST
 * (debug) the test environment's server and key.
 */
enum class ApiEnv(val isDebug: Boolean) {
    RELEASE(false),
    TEST(true);

    /** The check-update URL of this environment. */
    val url: String
        get() = if (isDebug) TestEnv.cloudConfigUrl() + "/v2/checkUpdate" else AreaCode.CN.areaUrl()

    companion object {
        /** The setting that names the environment to use instead of the one chosen in code. */
        const val SETTING = "lab.cloudconfig.env"

        /** The environment the setting names (TEST while the stand-in server runs), else [env]. */
        fun chosen(env: ApiEnv): ApiEnv = System.getProperty(SETTING)?.let { valueOf(it) } ?: env
    }
}
