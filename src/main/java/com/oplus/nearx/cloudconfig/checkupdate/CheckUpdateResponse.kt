/*
 * Models a protobuf check-update reply that carries an error code, a list of config items, a
 * product id and a product max version. The ADAPTER companion converts it to and from wire bytes.
 * Decoding reads tags 1 to 4 and keeps every other tag as unknown fields. Encoding writes those
 * unknown fields back after the known ones, so unrecognized data survives a decode and re-encode.
 * Equality, hashing and printing work on the decoded values.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem as ConfigItem
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

class CheckUpdateResponse(
    val errorCode: Int? = null,
    val itemList: List<ConfigItem> = emptyList(),
    val productId: String? = null,
    val productMaxVersion: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateResponse>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean
    {
        if (other === this) return true
        if (other !is CheckUpdateResponse) return false
        // Unknown fields take part in equality, so two replies with the same known values but
        // different extra tags are not equal. hashCode leaves them out, which still gives equal
        // objects the same hash.
        return unknownFields() == other.unknownFields()
                && errorCode == other.errorCode
                && itemList == other.itemList
                && productId == other.productId
                && productMaxVersion == other.productMaxVersion
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // combination that really comes to 0 is recomputed on every call. Each step multiplies by
        // 37 and adds the next field, and a null field counts as 0.
        var result = hashCode
        if (result == 0) {
            result = errorCode?.hashCode() ?: 0
            result = result * 37 + itemList.hashCode()
            result = result * 37 + (productId?.hashCode() ?: 0)
            result = result * 37 + (productMaxVersion?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString() = mutableListOf<String>().apply {
        // Null fields and an empty item list are left out, so a reply holding only errorCode 0
        // prints a single entry.
        errorCode?.let { it -> add("error_code=$it") }
        if (itemList.isNotEmpty()) add("item_list=$itemList")
        productId?.let { it -> add("product_id=$it") }
        productMaxVersion?.let { it -> add("product_max_version=$it") }
    }.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")

    companion object {

        @JvmField
        val ADAPTER = object : ProtoAdapter<CheckUpdateResponse>(FieldEncoding.LENGTH_DELIMITED, javaClass) {
            override fun encodedSize(value: CheckUpdateResponse): Int {
                // This must add up to exactly the bytes that encode writes, with the same tags and
                // the unknown fields included, because the writer uses this size as the length
                // prefix when the message is nested.
                return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.errorCode) + ConfigItem.ADAPTER.asRepeated()
                    .encodedSizeWithTag(2, value.itemList) + ProtoAdapter.STRING.encodedSizeWithTag(
                    3,
                    value.productId
                ) + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.productMaxVersion) + value.unknownFields().size()
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateResponse) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.errorCode)
                ConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.itemList)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.productId)
                ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.productMaxVersion)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<ConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                // forEachTag returns the unknown fields it collected. If tag 1, 3 or 4 appears
                // more than once, the last value wins, while each tag-2 record appends one item,
                // so three items arrive as three separate tag-2 records.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorCode = ProtoAdapter.UINT32.decode(reader)
                        2 -> itemList.add(ConfigItem.ADAPTER.decode(reader))
                        3 -> productId = ProtoAdapter.STRING.decode(reader)
                        4 -> productMaxVersion = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateResponse(
                    errorCode = errorCode,
                    itemList = itemList,
                    productId = productId,
                    productMaxVersion = productMaxVersion,
                    unknownFields = unknownFields
                )
            }


        }

    }


}
