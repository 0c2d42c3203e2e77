// Stand-in for the vendor's protobuf runtime (a repackaged Wire, no artifact): the wire types.
package com.heytap.nearx.protobuff.wire;

public enum FieldEncoding {
    VARINT(0), FIXED64(1), LENGTH_DELIMITED(2), FIXED32(5);

    final int value;

    FieldEncoding(int value) {
        this.value = value;
    }

    static FieldEncoding get(int value) throws java.net.ProtocolException {
        for (FieldEncoding encoding : values()) {
            if (encoding.value == value) return encoding;
        }
        throw new java.net.ProtocolException("Unexpected FieldEncoding: " + value);
    }
}
