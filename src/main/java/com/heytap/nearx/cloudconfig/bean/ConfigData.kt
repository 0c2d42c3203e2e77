/*
 * Identifies one config by id, type and version; only the version can change later.
 */
package com.heytap.nearx.cloudconfig.bean

data class ConfigData(
    val configId: String,
    val configType: Int,
    var configVersion: Int
) {
    override fun toString(): String {
        return "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
    }
}
