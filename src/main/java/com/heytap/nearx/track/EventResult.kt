/*
 * Wraps a response as a status code, message, headers and configs, with the body and content
 * length supplied by functions instead of stored values. The body function runs on first read of
 * body and its result is kept in cachedBody. equals and hashCode compare the supplier functions
 * themselves and ignore any cached body.
 */
package com.heytap.nearx.track

class EventResult(
        val code: Int,
        val message: String,
        private val header: Map<String, String>,
        private val bodyFunction: () -> ByteArray?,
        private val contentLengthFunction: () -> Long?,
        private val configs: Map<String, Any>) {

    private var cachedBody: ByteArray? = null

    val isSuccess: Boolean
        get() = code == 200

    val body: ByteArray
        get() = cachedBody ?: (bodyFunction() ?: ByteArray(0)).apply {
            cachedBody = this
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventResult) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (header != other.header) return false
        if (bodyFunction != other.bodyFunction) return false
        if (contentLengthFunction != other.contentLengthFunction) return false
        if (configs != other.configs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + bodyFunction.hashCode()
        result = 31 * result + contentLengthFunction.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackResponse(code=$code, message=$message, header=$header, bodyFunction=$bodyFunction, contentLengthFunction=$contentLengthFunction, configs=$configs)"
    }
}
