package com.oplus.nearx.cloudconfig.area

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.report.ConfigConstants

/**
 * The release host: the config server of the device's region (AreaHostResolver), resolved when
 * attached.
 */
class DefaultAreaHost : AreaHost {

    override var configUrl: String = ""
        private set

    override fun onAttach(cloudConfig: CloudConfig) {
        val region = SystemPropertyReader.get(ConfigConstants.regionProp, "CN")
        configUrl = AreaHostResolver.resolveHost(region, cloudConfig) + "/v2/checkUpdate"
    }
}
