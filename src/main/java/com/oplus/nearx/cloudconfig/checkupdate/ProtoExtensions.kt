package com.oplus.nearx.cloudconfig.checkupdate

import b.h
import com.oplus.nearx.protobuff.wire.ProtoReader
import java.io.IOException

@Throws(IOException::class)
inline fun ProtoReader.forEachTag(
    tagHandler: (Int) -> Any
): h {
    val token = Fg()
    while (true) {
        // The loop ends only when nextTag returns -1; every other tag goes to tagHandler first.
        val tag = this.nextTag()
        if (tag == -1) {
            n(token)
            return h.bRB
        }
        tagHandler(tag)
    }
}

fun ProtoReader.readUnknownField(tag: Int) {
    // No-op: the field is left unread.
}
