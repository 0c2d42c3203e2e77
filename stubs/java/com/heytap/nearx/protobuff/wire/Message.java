// Stand-in for the vendor's protobuf runtime (a repackaged Wire, no artifact): the message base.
package com.heytap.nearx.protobuff.wire;

import okio.ByteString;

public abstract class Message<M> {
    private final transient ByteString unknownFields;
    /** Cached by subclasses; 0 means not computed yet. */
    protected transient int hashCode = 0;

    protected Message(ProtoAdapter<M> adapter, ByteString unknownFields) {
        this.unknownFields = unknownFields == null ? ByteString.EMPTY : unknownFields;
    }

    public final ByteString unknownFields() {
        return unknownFields;
    }
}
