/*
 * Serializes the plugin-directory manifest as a protobuf message with fields tagged 1 to 6.
 * Plugins are repeated tag 3 records encoded by PluginInfo.ADAPTER. ADAPTER sizes, writes and
 * reads the message, and bytes under tags it does not know are kept and written back out, so they
 * survive a decode and re-encode. copy, equals and hashCode work over the same six fields.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * The manifest of a plugin-directory config (type 3): its plugins with their MD5s. available and
 * code describe a manifest that only reports the config's state.
 */
class TapManifest(
    val configId: String? = null,
    val configVersion: Int? = null,
    val plugins: List<PluginInfo> = emptyList(),
    val extraInfo: String? = null,
    val available: Boolean? = null,
    val code: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest>(ADAPTER, unknownFields) {

    /**
     * Passes the current unknownFields on, so a copy still re-encodes the tags this class does not
     * read.
     */
    fun copy(
        configId: String? = this.configId,
        configVersion: Int? = this.configVersion,
        plugins: List<PluginInfo> = this.plugins,
        extraInfo: String? = this.extraInfo,
        available: Boolean? = this.available,
        code: Int? = this.code
    ) = TapManifest(configId, configVersion, plugins, extraInfo, available, code, unknownFields())

    /**
     * Two manifests that differ only in unknown tags are not equal.
     */
    override fun equals(other: Any?): Boolean = other === this || other is TapManifest &&
            unknownFields() == other.unknownFields() && configId == other.configId &&
            configVersion == other.configVersion && plugins == other.plugins && extraInfo == other.extraInfo &&
            available == other.available && code == other.code

    /**
     * unknownFields is left out of the hash, which still keeps equal manifests hashing the same.
     */
    override fun hashCode(): Int = listOf(configId, configVersion, plugins, extraInfo, available, code).hashCode()

    override fun toString(): String =
        "TapManifest{config_id=$configId, config_version=$configVersion, plugins=$plugins, available=$available, code=$code}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(
            FieldEncoding.LENGTH_DELIMITED,
            TapManifest::class.java
        ) {
            // Must use the same tags and adapters as encode. If a field is added to only one of
            // them, a length prefix computed from this size would not match the bytes written.
            override fun encodedSize(value: TapManifest): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.configId) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.configVersion) +
                        PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.plugins) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.extraInfo) +
                        ProtoAdapter.BOOL.encodedSizeWithTag(5, value.available) +
                        ProtoAdapter.INT32.encodedSizeWithTag(6, value.code) +
                        value.unknownFields().size()

            // Fields are written in tag order, 1 to 6.
            override fun encode(writer: ProtoWriter, value: TapManifest) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.configId)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.configVersion)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.plugins)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.extraInfo)
                ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.available)
                ProtoAdapter.INT32.encodeWithTag(writer, 6, value.code)
                // Unknown tags are appended raw after the known fields.
                writer.writeBytes(value.unknownFields())
            }

            // Any field whose tag is absent stays null, and plugins stays empty.
            override fun decode(reader: ProtoReader): TapManifest {
                var configId: String? = null
                var configVersion: Int? = null
                val plugins = mutableListOf<PluginInfo>()
                var extraInfo: String? = null
                var available: Boolean? = null
                var code: Int? = null
                // forEachTag returns the bytes of the tags handed to readUnknownField, which
                // become the new manifest's unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configId = ProtoAdapter.STRING.decode(reader)
                        2 -> configVersion = ProtoAdapter.INT32.decode(reader)
                        // Each tag-3 record is appended in the order read, so three records give a
                        // list of three.
                        3 -> plugins.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extraInfo = ProtoAdapter.STRING.decode(reader)
                        5 -> available = ProtoAdapter.BOOL.decode(reader)
                        6 -> code = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // If a scalar tag repeats, the last value read wins, because each read overwrites
                // the variable.
                return TapManifest(configId, configVersion, plugins, extraInfo, available, code, unknownFields)
            }
        }
    }
}
