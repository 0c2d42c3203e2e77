/*
 * Models one configuration entry of an update check as a protobuf message that pairs an optional
 * config code (tag 1) with an optional version (tag 2). The companion ADAPTER writes and reads
 * those two tags and keeps every other tag as raw unknown bytes, so a decode followed by an encode
 * carries them through. equals compares both fields and the unknown bytes, hashCode caches its
 * result in the inherited hashCode field, and toString lists only the fields that are set.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * Configuration code and version of one entry in an update check.
 */
class CheckUpdateConfigItem(
    val configCode: String? = null,

    val version: Int? = null,

    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object :
            ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
            ) {
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.configCode)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                // Unknown bytes go last, after the known tags, so fields kept from decoding are
                // written out again unchanged.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                var configCode: String? = null
                var version: Int? = null
                // forEachTag walks every tag and returns the bytes collected by readUnknownField;
                // if a known tag repeats, the later value replaces the earlier one.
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

            override fun encodedSize(value: CheckUpdateConfigItem): Int {
                // Sums the same parts that encode writes, unknown bytes included, so the size
                // computed for this message matches what encode writes.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.configCode) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) + value.unknownFields().size()
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        return unknownFields() == other.unknownFields() && configCode == other.configCode
                && version == other.version
    }

    override fun hashCode(): Int {
        // Zero means nothing is cached yet; if the computed result is itself 0, it is computed
        // again on every call.
        var result = hashCode
        if (result != 0) return result
        result = configCode.hashCode()
        result = result * 37 + version.hashCode()
        hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (configCode != null) result += """config_code=$configCode"""
        // Unset fields are left out, so code "a" with no version prints
        // CheckUpdateConfigItem{config_code=a}.
        if (version != null) result += """version=$version"""
        return result.joinToString(prefix = "CheckUpdateConfigItem{", separator = ", ", postfix = "}")
    }
}
