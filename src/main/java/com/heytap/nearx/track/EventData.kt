package com.heytap.nearx.track

/**
 * One request to the upload server, as an [Interceptor] sends it: the params are appended to the
 * url as a query, and a POST sends the body as the converter turns it into bytes.
 */
class EventData(
    val url: String,
    val requestMethod: String = "POST",
    val headers: Map<String, String> = emptyMap(),
    val params: Map<String, String> = emptyMap(),
    val body: String? = null,
    val bodyConverter: ((String) -> ByteArray?)? = null,
    val extras: Map<String, Any> = emptyMap()
)
