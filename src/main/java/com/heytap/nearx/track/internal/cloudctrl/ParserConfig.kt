/*
 * Pairs a storage-key parser with the service classes registered alongside it.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.api.CloudConfigParser

class ParserConfig(
    val parser: CloudConfigParser,
    val service: Array<Class<*>>
)
