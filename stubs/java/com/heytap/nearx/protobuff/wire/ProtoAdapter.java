// Stand-in for the vendor's protobuf runtime (a repackaged Wire, no artifact): encodes and decodes
// one type; the scalar adapters, repeated fields and maps.
package com.heytap.nearx.protobuff.wire;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import okio.Buffer;

public abstract class ProtoAdapter<E> {
    private final FieldEncoding fieldEncoding;

    /**
     * The Java type argument is dropped in this stub, unlike Wire's ProtoAdapter, which keeps it
     * as the adapter's type.
     */
    public ProtoAdapter(FieldEncoding fieldEncoding, Class<?> javaType) {
        this.fieldEncoding = fieldEncoding;
    }

    /** Size of the value without its tag or length prefix. */
    public abstract int encodedSize(E value);

    public abstract void encode(ProtoWriter writer, E value) throws IOException;

    public abstract E decode(ProtoReader reader) throws IOException;

    public int encodedSizeWithTag(int tag, E value) {
        if (value == null) return 0;
        int size = encodedSize(value);
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) size += ProtoWriter.varint32Size(size);
        return size + ProtoWriter.tagSize(tag);
    }

    public void encodeWithTag(ProtoWriter writer, int tag, E value) throws IOException {
        if (value == null) return;
        writer.writeTag(tag, fieldEncoding);
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) writer.writeVarint32(encodedSize(value));
        encode(writer, value);
    }

    public final byte[] encode(E value) {
        Buffer buffer = new Buffer();
        try {
            encode(new ProtoWriter(buffer), value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return buffer.readByteArray();
    }

    public final E decode(byte[] bytes) throws IOException {
        Buffer buffer = new Buffer().write(bytes);
        return decode(new ProtoReader(buffer, bytes.length));
    }

    /** Repeated, unpacked: one tagged entry per element; decoding reads one element. */
    public final ProtoAdapter<List<E>> asRepeated() {
        final ProtoAdapter<E> element = this;
        return new ProtoAdapter<List<E>>(fieldEncoding, List.class) {
            @Override
            public int encodedSize(List<E> value) {
                throw new UnsupportedOperationException("Repeated values are written with their tags");
            }

            @Override
            public int encodedSizeWithTag(int tag, List<E> value) {
                int size = 0;
                for (E e : value) size += element.encodedSizeWithTag(tag, e);
                return size;
            }

            @Override
            public void encode(ProtoWriter writer, List<E> value) {
                throw new UnsupportedOperationException("Repeated values are written with their tags");
            }

            @Override
            public void encodeWithTag(ProtoWriter writer, int tag, List<E> value) throws IOException {
                for (E e : value) element.encodeWithTag(writer, tag, e);
            }

            @Override
            public List<E> decode(ProtoReader reader) throws IOException {
                return Collections.singletonList(element.decode(reader));
            }
        };
    }

    /** A map field: one entry message (key tag 1, value tag 2) per key; decoding reads one entry. */
    public static <K, V> ProtoAdapter<Map<K, V>> newMapAdapter(final ProtoAdapter<K> keys, final ProtoAdapter<V> values) {
        return new ProtoAdapter<Map<K, V>>(FieldEncoding.LENGTH_DELIMITED, Map.class) {
            private int entrySize(Map.Entry<K, V> entry) {
                return keys.encodedSizeWithTag(1, entry.getKey()) + values.encodedSizeWithTag(2, entry.getValue());
            }

            @Override
            public int encodedSize(Map<K, V> value) {
                throw new UnsupportedOperationException("Map entries are written with their tags");
            }

            @Override
            public int encodedSizeWithTag(int tag, Map<K, V> value) {
                if (value == null) return 0;
                int size = 0;
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    int entrySize = entrySize(entry);
                    size += ProtoWriter.tagSize(tag) + ProtoWriter.varint32Size(entrySize) + entrySize;
                }
                return size;
            }

            @Override
            public void encode(ProtoWriter writer, Map<K, V> value) {
                throw new UnsupportedOperationException("Map entries are written with their tags");
            }

            @Override
            public void encodeWithTag(ProtoWriter writer, int tag, Map<K, V> value) throws IOException {
                if (value == null) return;
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    writer.writeTag(tag, FieldEncoding.LENGTH_DELIMITED);
                    writer.writeVarint32(entrySize(entry));
                    keys.encodeWithTag(writer, 1, entry.getKey());
                    values.encodeWithTag(writer, 2, entry.getValue());
                }
            }

            @Override
            public Map<K, V> decode(ProtoReader reader) throws IOException {
                K key = null;
                V value = null;
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    if (tag == 1) key = keys.decode(reader);
                    else if (tag == 2) value = values.decode(reader);
                    else reader.skip();
                }
                reader.endMessageAndGetUnknownFields(token);
                if (key == null || value == null) throw new IllegalStateException("Map entry with null key or value");
                return Collections.singletonMap(key, value);
            }
        };
    }

    public static final ProtoAdapter<String> STRING = new ProtoAdapter<String>(FieldEncoding.LENGTH_DELIMITED, String.class) {
        @Override
        public int encodedSize(String value) {
            return (int) okio.Utf8.size(value);
        }

        @Override
        public void encode(ProtoWriter writer, String value) throws IOException {
            writer.writeString(value);
        }

        @Override
        public String decode(ProtoReader reader) throws IOException {
            return reader.readString();
        }
    };

    /** Signed: a negative value takes ten bytes. */
    public static final ProtoAdapter<Integer> INT32 = new ProtoAdapter<Integer>(FieldEncoding.VARINT, Integer.class) {
        @Override
        public int encodedSize(Integer value) {
            return value >= 0 ? ProtoWriter.varint32Size(value) : 10;
        }

        @Override
        public void encode(ProtoWriter writer, Integer value) throws IOException {
            if (value >= 0) writer.writeVarint32(value);
            else writer.writeVarint64(value);
        }

        @Override
        public Integer decode(ProtoReader reader) throws IOException {
            return reader.readVarint32();
        }
    };

    public static final ProtoAdapter<Integer> UINT32 = new ProtoAdapter<Integer>(FieldEncoding.VARINT, Integer.class) {
        @Override
        public int encodedSize(Integer value) {
            return ProtoWriter.varint32Size(value);
        }

        @Override
        public void encode(ProtoWriter writer, Integer value) throws IOException {
            writer.writeVarint32(value);
        }

        @Override
        public Integer decode(ProtoReader reader) throws IOException {
            return reader.readVarint32();
        }
    };

    public static final ProtoAdapter<Long> INT64 = new ProtoAdapter<Long>(FieldEncoding.VARINT, Long.class) {
        @Override
        public int encodedSize(Long value) {
            return ProtoWriter.varint64Size(value);
        }

        @Override
        public void encode(ProtoWriter writer, Long value) throws IOException {
            writer.writeVarint64(value);
        }

        @Override
        public Long decode(ProtoReader reader) throws IOException {
            return reader.readVarint64();
        }
    };

    public static final ProtoAdapter<Boolean> BOOL = new ProtoAdapter<Boolean>(FieldEncoding.VARINT, Boolean.class) {
        @Override
        public int encodedSize(Boolean value) {
            return 1;
        }

        @Override
        public void encode(ProtoWriter writer, Boolean value) throws IOException {
            writer.writeVarint32(value ? 1 : 0);
        }

        // Any nonzero varint decodes as true in this stub; Wire accepts only 0 and 1 and throws an
        // IOException for any other value.
        @Override
        public Boolean decode(ProtoReader reader) throws IOException {
            return reader.readVarint32() != 0;
        }
    };
}
