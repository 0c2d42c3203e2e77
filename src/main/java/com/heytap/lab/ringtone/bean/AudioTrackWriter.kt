/*
 * Holds a byte buffer with an offset, size and index; equality compares the buffer contents
 * together with offset and size.
 */
package com.heytap.lab.ringtone.bean

import java.util.Arrays

data class AudioTrackWriter(
    var data: ByteArray,
    var offset: Int = 0,
    var size: Int,
    var index: Int
) {
    // index is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AudioTrackWriter
        if (!Arrays.equals(data, other.data)) return false
        if (offset != other.offset) return false
        return size == other.size
    }

    override fun hashCode(): Int {
        // Arrays.hashCode hashes the buffer by content, so it agrees with the Arrays.equals check
        // in equals.
        var result = Arrays.hashCode(data)
        result = 31 * result + offset
        result = 31 * result + size
        return result
    }
}
