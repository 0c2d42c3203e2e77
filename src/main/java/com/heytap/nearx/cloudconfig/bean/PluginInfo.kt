/*
 * PluginInfo is a protobuf message with four optional fields: plugin name, md5, size and path. It
 * also keeps any unrecognised bytes as unknown fields. The companion ADAPTER writes fields 1–4 in
 * tag order and then appends the unknown bytes. Its decode reads tags in any order and rebuilds
 * the message, keeping unrecognised tags as unknown fields, so a decode–encode round trip keeps
 * them. The equals, hashCode, toString and copy methods all work on the same four fields.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

class PluginInfo(
    val pluginName: String? = null,

    val md5: String? = null,

    val size: Long? = null,

    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        // Unknown fields count toward equality, so two messages with the same four fields but
        // different unknown bytes are unequal, even though they hash the same.
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    // Cached in the message's hashCode field; unknown fields are not part of the hash
    override fun hashCode(): Int {
        var result = super.hashCode
        // Zero marks "not yet computed", so a message whose real hash is 0 recomputes it on every
        // call. One example is a message with all four fields null.
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are left out, so a message with only size 5 prints as "PluginInfo{size=5}".
        if (pluginName != null) result += """pluginName=$pluginName"""
        if (md5 != null) result += """md5=$md5"""
        if (size != null) result += """size=$size"""
        if (path != null) result += """path=$path"""
        return result.joinToString(", ", "PluginInfo{", "}")
    }

    /**
     * Unknown fields carry over to the copy unless a new ByteString is passed in.
     */
    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            PluginInfo.javaClass
        ) {
            // This sum must agree byte for byte with what encode writes. It uses the same tags and
            // adapters (STRING for 1, 2 and 4, INT64 for 3), plus the raw unknown-field bytes.
            override fun encodedSize(value: PluginInfo): Int = ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) +
                    ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) +
                    ProtoAdapter.INT64.encodedSizeWithTag(3, value.size) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) +
                    value.unknownFields().size()

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                // Unknown fields are written back verbatim after the known ones, which keeps
                // round-tripped data intact.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // forEachTag returns the bytes that readUnknownField collects for tags other than
                // 1–4. If a tag repeats, the last value read wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        3 -> size = ProtoAdapter.INT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Any field missing from the input stays null.
                return PluginInfo(pluginName, md5, size, path, unknownFields)
            }
        }
    }
}
