/*
 * Wraps one fixed URL string as an environment config whose base URL never changes.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.api.EnvConfig

class ConfigUrl(private val configUrl: String) : EnvConfig {

    override fun getBaseUrl(): String {
        return configUrl
    }

    override fun attach(cloudConfig: CloudConfigInstance) {

    }


}
