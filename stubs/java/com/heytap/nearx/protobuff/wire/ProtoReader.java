// Stand-in for the vendor's protobuf runtime (a repackaged Wire, no artifact): reads the wire format.
package com.heytap.nearx.protobuff.wire;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayDeque;
import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

public final class ProtoReader {
    private final BufferedSource source;
    private long pos = 0;
    private long limit;
    /** Length of the length-delimited field whose tag was just read, or -1. */
    private long pendingLength = -1;
    private int lastTag = -1;
    private FieldEncoding nextFieldEncoding;
    /** Unknown fields of each message being read, innermost last. */
    private final ArrayDeque<Buffer> unknownFields = new ArrayDeque<>();

    public ProtoReader(BufferedSource source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    /** Starts a message: the pending length-delimited field, or the whole input at top level. */
    public long beginMessage() {
        long token = limit;
        if (pendingLength >= 0) {
            limit = pos + pendingLength;
            pendingLength = -1;
        }
        unknownFields.addLast(new Buffer());
        return token;
    }

    /** Ends a message and returns the fields that its adapter skipped, tag and value. */
    public ByteString endMessageAndGetUnknownFields(long token) throws IOException {
        if (pos != limit) throw new ProtocolException("Expected to end at " + limit + " but was " + pos);
        limit = token;
        Buffer unknown = unknownFields.pollLast();
        return unknown == null ? ByteString.EMPTY : unknown.readByteString();
    }

    /** The next field's number, or -1 at the end of the current message. */
    public int nextTag() throws IOException {
        if (pos >= limit || (limit == Long.MAX_VALUE && source.exhausted())) return -1;
        int key = readVarint32();
        lastTag = key >>> 3;
        nextFieldEncoding = FieldEncoding.get(key & 0x7);
        if (nextFieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
            pendingLength = readVarint32();
            if (pendingLength < 0 || pos + pendingLength > limit) throw new ProtocolException("Bad length " + pendingLength);
        }
        return lastTag;
    }

    /** Skips the value of the current field, keeping it among the message's unknown fields. */
    public void skip() throws IOException {
        Buffer unknown = unknownFields.peekLast();
        ProtoWriter writer = new ProtoWriter(unknown != null ? unknown : new Buffer());
        writer.writeTag(lastTag, nextFieldEncoding);
        switch (nextFieldEncoding) {
            case VARINT:
                writer.writeVarint64(readVarint64());
                break;
            case FIXED32:
                writer.writeBytes(readRaw(4));
                break;
            case FIXED64:
                writer.writeBytes(readRaw(8));
                break;
            default:
                ByteString bytes = readBytes();
                writer.writeVarint32(bytes.size());
                writer.writeBytes(bytes);
        }
    }

    public ByteString readBytes() throws IOException {
        long length = pendingLength;
        pendingLength = -1;
        return readRaw(length);
    }

    public String readString() throws IOException {
        return readBytes().utf8();
    }

    public int readVarint32() throws IOException {
        return (int) readVarint64();
    }

    public long readVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new ProtocolException("Malformed varint");
    }

    private ByteString readRaw(long count) throws IOException {
        source.require(count);
        pos += count;
        return source.readByteString(count);
    }

    private byte readByte() throws IOException {
        if (pos >= limit) throw new ProtocolException("Read past the end of the message");
        source.require(1);
        pos++;
        return source.readByte();
    }
}
