package com.heytap.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.build.ApkBuildInfo

/** The match parameters of a product for the area [areaCode]. */
fun CloudConfigOptions(areaCode: String): ApkBuildInfo = ApkBuildInfo(region = areaCode)
