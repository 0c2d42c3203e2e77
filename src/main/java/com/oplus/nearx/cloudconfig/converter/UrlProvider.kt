/*
 * Serves a fixed config URL as an AreaHost; attaching does nothing.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.api.AreaHost

class UrlProvider(override val configUrl: String) : AreaHost {
    override fun onAttach(cloudConfig: CloudConfig) {
    }
}
