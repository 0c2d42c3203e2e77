/*
 * Gives the cloud-config library the check-update URL for the device's region. The region is
 * mapped from this module's AreaCode to the library's AreaCode once, when the object is first
 * used. getBaseUrl builds the URL from that mapped code, unless the TEST environment supplies
 * another host.
 */
package com.heytap.nearx.track

import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.api.EnvConfig
import com.heytap.nearx.cloudconfig.env.buildCheckUpdateUrl
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.util.printLogForAnalysis

/**
 * CloudConfig的实现类
 */
object CloudConfigAdapter : EnvConfig {
    val area: AreaCode
        get() = GlobalConfig.apkBuildInfo.deviceInfo

    /**
     * Computed once at object init, so later changes to the device region are not picked up; any
     * value other than SEA, EU or SA, CN included, maps to CN.
     */
    private val areaCode = when(area){
        AreaCode.SEA -> com.heytap.nearx.cloudconfig.env.AreaCode.SEA
        AreaCode.EU -> com.heytap.nearx.cloudconfig.env.AreaCode.EU
        AreaCode.SA -> com.heytap.nearx.cloudconfig.env.AreaCode.SA
        else -> com.heytap.nearx.cloudconfig.env.AreaCode.CN
    }

    override fun getBaseUrl(): String {
        var baseUrl = buildCheckUpdateUrl(areaCode)
        if (GlobalConfig.env == Environment2.TEST) {
            try {
                // An exception from the test host lookup is swallowed, leaving the regional URL in
                // place.
                baseUrl = TestEnv.cloudConfigUrl() + "/v2/checkUpdate"
            } catch (t: Exception) {
            }
        }
        "CloudConfig Request Url is $baseUrl".printLogForAnalysis("RequestNet")
        return baseUrl
    }

    /**
     * Nothing to set up; the adapter only answers getBaseUrl.
     */
    override fun attach(cloudConfig: CloudConfigInstance) {

    }
}
