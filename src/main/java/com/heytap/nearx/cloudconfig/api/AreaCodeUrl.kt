/*
 * Appends the /v2/checkUpdate path to an area code's resolved base URL.
 */
package com.heytap.nearx.cloudconfig.api

fun AreaCode.areaUrl(): String = "${resolveUrl()}/v2/checkUpdate"
