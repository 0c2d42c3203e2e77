package com.heytap.nearx.cloudconfig.api

import android.util.Log
import com.heytap.nearx.cloudconfig.calladapter.ConfigUrl
import com.heytap.nearx.cloudconfig.env.AreaEnv

enum class AreaCode {
    /**
     * The Area code of Chinese
     */
    CN,
    /**
     * The Area code of Europe
     */
    EU,
    /**
     * The Area code of India
     */
    SA,
    /**
     * The Area code of East South Asia
     */
    SEA;

    /**
     * Any Throwable from AreaEnv is logged and turned into an empty string instead of propagating.
     */
    fun resolveUrl(): String {
        try {
            return when (this) {
                CN -> AreaEnv.cnUrl()
                EU -> AreaEnv.euUrl()
                SA -> AreaEnv.inUrl()
                SEA -> AreaEnv.sgUrl()
            }
        } catch (t: Throwable) {
            Log.e("AreaCode", "无效的url, 请确保您已接入 cloudconfig-env 模块", t)
        }
        return ""
    }

    /**
     * Wraps the full check-update address from areaUrl(), not the bare base URL.
     */
    fun wrapUrl(): ConfigUrl {
        return ConfigUrl(areaUrl())
    }
}
