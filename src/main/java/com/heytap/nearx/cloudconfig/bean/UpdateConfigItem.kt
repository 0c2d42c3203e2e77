/*
 * Serializes one check-update entry as a protobuf message with five fields, tags 1 to 5. ADAPTER
 * sizes, writes and reads it, and keeps unknown tags for re-encoding. equals compares all fields
 * including the unknown bytes, and hashCode is computed once and then cached.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * One config of a check-update answer. version: > 0 the server's version, -1 deleted, -2 unknown
 * product or code, 0 disabled. type: 1 database, 2 file, 3 plugin directory. networkType 1 means
 * download on Wi-Fi only. url is where the config file is downloaded from.
 */
class UpdateConfigItem(
    val configCode: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val url: String? = null,
    val networkType: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem>(ADAPTER, unknownFields) {

    /**
     * Unknown bytes take part in equality, so the same known fields with different extra tags are
     * not equal.
     */
    override fun equals(other: Any?): Boolean = other === this || other is UpdateConfigItem &&
            unknownFields() == other.unknownFields() && configCode == other.configCode && type == other.type &&
            version == other.version && url == other.url && networkType == other.networkType

    /**
     * The result is cached in the inherited hashCode field, which is valid because every field is
     * a val. 0 stands for not yet computed, so a hash that happens to be 0 is recomputed on every
     * call.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = listOf(configCode, type, version, url, networkType).hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String =
        "UpdateConfigItem{config_code=$configCode, type=$type, version=$version, url=$url, network_type=$networkType}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED,
            UpdateConfigItem::class.java
        ) {
            // Must match encode tag for tag and adapter for adapter; otherwise an enclosing
            // message's length prefix would be wrong.
            override fun encodedSize(value: UpdateConfigItem): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.configCode) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) +
                        ProtoAdapter.INT32.encodedSizeWithTag(3, value.version) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.url) +
                        ProtoAdapter.INT32.encodedSizeWithTag(5, value.networkType) +
                        value.unknownFields().size()

            // Fields are written in tag order 1 to 5, and unknown bytes follow them.
            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.configCode)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.version)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url)
                ProtoAdapter.INT32.encodeWithTag(writer, 5, value.networkType)
                writer.writeBytes(value.unknownFields())
            }

            // Tags that are absent leave their field null. A message carrying only tags 1 and 3,
            // for example, decodes with a null type, url and networkType.
            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var configCode: String? = null
                var type: Int? = null
                var version: Int? = null
                var url: String? = null
                var networkType: Int? = null
                // The unknown bytes that forEachTag collects go into the new item, so they are
                // written back out on the next encode.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag repeats, the value read last overwrites the earlier ones.
                        1 -> configCode = ProtoAdapter.STRING.decode(reader)
                        2 -> type = ProtoAdapter.INT32.decode(reader)
                        3 -> version = ProtoAdapter.INT32.decode(reader)
                        4 -> url = ProtoAdapter.STRING.decode(reader)
                        5 -> networkType = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(configCode, type, version, url, networkType, unknownFields)
            }
        }
    }
}
