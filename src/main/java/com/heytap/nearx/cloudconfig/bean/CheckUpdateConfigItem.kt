/*
 * Defines a protobuf message with an optional config code under tag 1 and an optional version
 * under tag 2, plus the adapter that sizes, writes and reads it. Decoding rebuilds an instance
 * from the tags it reads and keeps unrecognised tags as unknown fields. Encode then appends those
 * unknown fields after the known fields.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

class CheckUpdateConfigItem(
    val configCode: String? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        // Unknown fields are compared here, so two items with the same code and version but
        // different extra bytes are unequal yet hash the same.
        return unknownFields() == other.unknownFields()
            && configCode == other.configCode
            && version == other.version
    }

    // Unknown fields do not take part in the hash.
    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // a hash that works out to 0 is recomputed on every call. Example: configCode "a" (97) and
        // version 5 give 97 * 37 + 5 = 3594.
        var result = hashCode
        if (result == 0) {
            result = configCode?.hashCode() ?: 0
            result = result * 37 + (version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only non-null fields are listed. Code "a" with no version prints
        // CheckUpdateConfigItem{config_code=a}, and an empty item prints CheckUpdateConfigItem{}.
        val components = mutableListOf<String>()
        if (configCode != null) components += "config_code=$configCode"
        if (version != null) components += "version=$version"
        return components.joinToString(
            separator = ", ",
            prefix = "CheckUpdateConfigItem{",
            postfix = "}"
        )
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> =
            object : ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
            ) {
                // Must total exactly the bytes that encode writes, using the same tags.
                override fun encodedSize(value: CheckUpdateConfigItem): Int =
                    ProtoAdapter.STRING.encodedSizeWithTag(1, value.configCode) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) +
                        value.unknownFields().size()

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.configCode)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                    var configCode: String? = null
                    var version: Int? = null
                    // forEachTag returns the bytes gathered by readUnknownField. If a known tag
                    // repeats, the later value overwrites the earlier one.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> configCode = ProtoAdapter.STRING.decode(reader)
                            2 -> version = ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigItem(
                        configCode = configCode,
                        version = version,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}
