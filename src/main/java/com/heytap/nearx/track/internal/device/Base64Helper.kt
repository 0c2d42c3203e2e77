package com.heytap.nearx.track.internal.device

import android.util.Base64

/**
 * Base64 of UTF-8 text that fits in one URI path segment: URL-safe alphabet, no padding, no line
 * breaks.
 */
object Base64Helper {

    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun base64Encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), FLAGS)

    fun base64Decode(text: String): String = String(Base64.decode(text, FLAGS), Charsets.UTF_8)
}
