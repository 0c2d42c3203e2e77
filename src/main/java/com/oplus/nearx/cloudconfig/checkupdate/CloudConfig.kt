/*
 * Immutable key for one config, with data-class equality over its id, type and version.
 */
package com.oplus.nearx.cloudconfig.checkupdate

data class CloudConfig(
    val configId: String,
    val configType: Int,
    val configVersion: Int
) {
    override fun toString(): String {
        return "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
    }
}
