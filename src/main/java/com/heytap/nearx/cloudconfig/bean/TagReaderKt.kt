/*
 * Walks a protobuf message tag by tag and hands each tag to a callback, returning the fields that
 * were skipped as unknown-field bytes.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.ProtoReader

fun ProtoReader.forEachTag(tagHandler: (fieldTag: Int) -> Any): ByteString {
    val token = beginMessage()
    while (true) {
        val tag = nextTag()
        // A tag of -1 marks the end of the message.
        if (tag == -1) {
            break
        } else {
            tagHandler(tag)
        }
    }
    return endMessageAndGetUnknownFields(token)
}

fun ProtoReader.readUnknownField(tag: Int) {
    // Skipped, and kept among the message's unknown fields.
    skip()
}
