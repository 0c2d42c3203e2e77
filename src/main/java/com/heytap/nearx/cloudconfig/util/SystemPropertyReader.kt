package com.heytap.nearx.cloudconfig.util

/** The system properties reader under the name the tracking SDK uses. */
typealias SystemPropertyReader = com.oplus.nearx.cloudconfig.area.SystemPropertyReader
