/*
 * Carries a check-update reply as a protobuf message: an error code, a list of UpdateConfigItem
 * entries, a product id and a maximum product version, with unrecognised wire fields kept
 * alongside. The companion ADAPTER turns the message into bytes and back using tags 1 to 4, and
 * nests UpdateConfigItem.ADAPTER for the list. equals, hashCode and toString compare and print the
 * message by its field values.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

class CheckUpdateConfigResponse(
    val errorCode: Int? = null,
    val itemList: List<UpdateConfigItem> = emptyList(),
    val productId: String? = null,
    val productMaxVersion: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        return unknownFields() == other.unknownFields() &&
                errorCode == other.errorCode &&
                itemList == other.itemList &&
                productId == other.productId &&
                productMaxVersion == other.productMaxVersion
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
     * message whose hash works out to 0 is recomputed on every call; unknownFields are left out of
     * the hash.
     */
    override fun hashCode(): Int {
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

    override fun toString(): String {
        val result = mutableListOf<String>()
        errorCode?.let { result += """error_code=$it""" }
        // Null fields and an empty list are omitted, so errorCode 0 and productId "p" alone give
        // CheckUpdateConfigResponse{error_code=0, product_id=p}.
        if (itemList.isNotEmpty()) result += """item_list=$itemList"""
        productId?.let { result += """product_id=$it""" }
        productMaxVersion?.let { result += """product_max_version=$it""" }
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object :
            ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse.javaClass) {
            // Must count exactly the bytes that encode writes, tag by tag, plus the raw
            // unknown-field bytes.
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.errorCode) +
                        UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.itemList) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.productId) +
                        ProtoAdapter.INT32.encodedSizeWithTag(4, value.productMaxVersion) +
                        value.unknownFields().size()
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.errorCode)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.itemList)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.productId)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.productMaxVersion)
                // Unknown fields are written back unchanged after the known tags, so a decode then
                // encode round trip keeps them.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<UpdateConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                // For scalar fields each tag read replaces the previous value, so the last
                // occurrence wins, while every tag 2 appends one more item; whatever forEachTag
                // returns becomes unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorCode = ProtoAdapter.INT32.decode(reader)
                        2 -> itemList.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> productId = ProtoAdapter.STRING.decode(reader)
                        4 -> productMaxVersion = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(errorCode, itemList, productId, productMaxVersion, unknownFields)
            }
        }
    }
}
