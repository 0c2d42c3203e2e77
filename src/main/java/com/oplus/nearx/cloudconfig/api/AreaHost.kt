package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfig

/**
 * Where a CloudConfig checks its configs for updates: the check-update URL, known once the host is
 * attached to its instance.
 */
interface AreaHost {

    val configUrl: String

    fun onAttach(cloudConfig: CloudConfig)
}
