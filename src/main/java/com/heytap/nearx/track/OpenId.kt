/*
 * Holds three device identifiers, each of which may be null.
 */
package com.heytap.nearx.track

data class OpenId(
    val udid: String?,
    val vaid: String?,
    val oaid: String?
)
