package com.heytap.nearx.cloudconfig.env

import com.heytap.nearx.cloudconfig.api.areaUrl

/** The area codes under the environment module's name. */
typealias AreaCode = com.heytap.nearx.cloudconfig.api.AreaCode

/** The check-update URL of an area. */
fun buildCheckUpdateUrl(areaCode: AreaCode): String = areaCode.areaUrl()
