/*
 * Helpers that walk a protobuf message's tags with a Wire ProtoReader and skip the ones a caller
 * does not handle.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import com.heytap.nearx.protobuff.wire.ProtoReader
import okio.ByteString
import java.io.IOException

@Throws(IOException::class)
inline fun ProtoReader.forEachTag(
    tagHandler: (Int) -> Any
): ByteString {
    val token = beginMessage()
    while (true) {
        val tag = this.nextTag()
        // A tag of -1 ends the message, and closing it with the beginMessage token returns the
        // unknown fields that were kept.
        if (tag == -1) {
            return endMessageAndGetUnknownFields(token)
        }
        tagHandler(tag)
    }
}

fun ProtoReader.readUnknownField(tag: Int) {
    // Skipped, and kept among the message's unknown fields.
    skip()
}
