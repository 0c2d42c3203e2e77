/*
 * Carries the outcome of a download: whether its data is valid, the temp file path and the config
 * it updates. Equality and hashing both compare these three fields.
 */
package com.oplus.nearx.cloudconfig.download

import com.heytap.nearx.cloudconfig.bean.ConfigData as CloudConfig

class SourceDownResult(val isDataValid: Boolean = false,
                       val tempConfigFile: String? = "",
                       val updateConfig: CloudConfig? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SourceDownResult) return false

        if (isDataValid != other.isDataValid) return false
        if (tempConfigFile != other.tempConfigFile) return false
        if (updateConfig != other.updateConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls add 0, so a valid result with null path and config hashes to 1, then 31, then 961.
        var result = if (isDataValid) 1 else 0
        result = 31 * result + (tempConfigFile?.hashCode() ?: 0)
        result = 31 * result + (updateConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The label printed here is SourceDownRet, not the class name.
        return "SourceDownRet(isDataValid=$isDataValid, tempConfigFile=$tempConfigFile, updateConfig=$updateConfig)"
    }


}
