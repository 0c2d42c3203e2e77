/*
 * Helpers that parse strings into URIs, filter them by scheme, and extract the handler path that
 * LabRouter passes on. Parsing and decoding failures are logged and turned into null.
 */
package com.heytap.lab.utils.router

import android.net.Uri
import android.util.Log
import com.heytap.lab.utils.OLabLogger
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal fun decodeUtf8(value: String): String? {
    return try {
        URLDecoder.decode(value, StandardCharsets.UTF_8.name())
    } catch (e: Exception) {
        Log.e("RouterExt", "isPathAvailable $value", e)
        null
    }
}

fun String.stripLeadingSlash(): String? {
    return try {
        if (this.startsWith("/")) {
            this.substring(1)
        } else this
    } catch (e: Exception) {
        OLabLogger.warn("RouterExt", " getRealPath exception")
        null
    }
}

internal fun String.toUri(): Uri? {
    return try {
        Uri.parse(this)
    } catch (e: Exception) {
        Log.e("RouterExt", "isPathAvailable $this", e)
        null
    }
}

internal fun Uri.checkLabRouterScheme(): Uri? {
    return when (this.scheme) {
        "labrouter" -> {
            this
        }

        else -> null
    }
}

internal fun Uri.checkHttpScheme(): Uri? {
    return when (this.scheme) {
        "http", "https" -> {
            this
        }

        else -> null
    }
}

internal fun Uri.checkHapScheme(): Uri? {
    return when (this.scheme) {
        "hap" -> {
            this
        }

        else -> null
    }
}

internal fun Uri.checkPath(): Uri? {
    val valid = this.path?.stripLeadingSlash()?.isNotBlank() == true
    return if (valid) this else null
}

internal fun Uri.getRealPath(): String? {
    return this.path?.stripLeadingSlash()?.let { handlerPath ->
        decodeUtf8(handlerPath) + this.query.takeIf { !it.isNullOrBlank() }
            ?.let { "?" + decodeUtf8(it) }.orEmpty()
    }
}
