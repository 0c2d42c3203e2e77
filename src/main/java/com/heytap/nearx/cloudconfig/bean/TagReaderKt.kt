package com.heytap.nearx.cloudconfig.bean

import b.h
import com.heytap.nearx.protobuff.wire.f

fun f.forEachTag(tagHandler: (fieldTag: Int) -> Any): h {
    val token = Fg()
    while (true) {
        val tag = nextTag()
        // A tag of -1 ends the loop; every other tag goes to tagHandler.
        if (tag == -1) {
            break
        } else {
            tagHandler(tag)
        }
    }
    n(token)
    return h.bRB
}

fun f.readUnknownField(tag: Int) {
    // Unknown fields are ignored.
}
