/*
 * Holds plugin metadata (name, md5, size and path) as a protobuf-style message that carries its
 * own adapter to measure, write and read it. The adapter maps tags 1, 2 and 4 to strings and tag 3
 * to a 64-bit integer. Unrecognised tags are kept as raw bytes, so they survive a
 * decode-then-encode round trip. equals, hashCode, toString and copy are written out by hand in
 * the style of a data class.
 */
package com.oplus.nearx.cloudconfig.checkupdate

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

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            javaClass
        ) {
            // This size must agree with encode, which writes the same four tags in the same order
            // and then the unknown-field bytes.
            override fun encodedSize(value: PluginInfo): Int = ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) + ProtoAdapter.INT64.encodedSizeWithTag(3, value.size) + ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) + value.unknownFields().sizes()


            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // Each tag overwrites its local, so a repeated tag keeps its last value. Fields
                // never seen stay null, and any other tag is read into the unknown-field bytes
                // that forEachTag returns.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        3 -> size = ProtoAdapter.INT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(
                    pluginName = pluginName,
                    md5 = md5,
                    size = size,
                    path = path,
                    unknownFields = unknownFields
                )
            }
        }
    }

    /**
     * Equality compares the unknown-field bytes as well as the four known fields, so two messages
     * that differ only in unrecognised data are not equal.
     */
    override fun equals(other: Any?) = if (other === this) {
        true
    } else other is PluginInfo && unknownFields() == other.unknownFields() && pluginName == other.pluginName && md5 == other.md5 && size == other.size && path == other.path

    // Cached in the message's hashCode field; unknown fields are not part of the hash
    override fun hashCode(): Int {
        // Zero means "not yet computed", so a message whose hash works out to 0 recomputes it on
        // every call. For example, when all four fields are null, each step adds 0 to 0*37.
        var result = super.hashCode
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * Only non-null fields are listed, so an empty message prints as PluginInfo{}.
     */
    override fun toString() = ArrayList<String>().run {
        if (pluginName != null)add("pluginName=$pluginName")
        if (md5 != null)add("md5=$md5")
        if (size != null)add("size=$size")
        if (path != null)add("path=$path")
        joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Omitted arguments keep the current values, including the unknown-field bytes.
     */
    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)
}
