/*
 * Defines a protobuf request message carrying a repeated list of CheckUpdateConfigItem under tag
 * 1, an optional product id under 2, an optional DeviceInfo under 3 and a string-to-string map
 * under 4, plus its adapter. Encoding hands each item to CheckUpdateConfigItem.ADAPTER and the
 * device info to DeviceInfo.ADAPTER, so nested messages are sized and written by their own
 * adapters. Decoding gathers fields into a mutable list and map and collects unrecognised tags as
 * unknown fields. It then builds one instance from them.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

/**
 * customParams has no default, so every caller must pass a map, even an empty one.
 */
class CheckUpdateConfigRequest(
    val itemList: List<CheckUpdateConfigItem> = emptyList(),
    val productId: String? = null,
    val systemCondition: DeviceInfo? = null,
    val customParams: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // Lists and maps compare by contents, so the order of itemList matters while the order of
        // map entries does not.
        return unknownFields() == other.unknownFields()
            && itemList == other.itemList
            && productId == other.productId
            && systemCondition == other.systemCondition
            && customParams == other.customParams
    }

    // Unknown fields do not take part in the hash.
    override fun hashCode(): Int {
        // Cached the same way as CheckUpdateConfigItem.hashCode, with 0 meaning uncomputed. The
        // list hash is built from each item's own hash and the map hash from its entries.
        var result = hashCode
        if (result == 0) {
            result = itemList.hashCode()
            result = result * 37 + (productId?.hashCode() ?: 0)
            result = result * 37 + (systemCondition?.hashCode() ?: 0)
            result = result * 37 + customParams.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Empty collections and null fields are left out. A request with only productId "p" prints
     * CheckUpdateConfigRequest{product_id=p}.
     */
    override fun toString(): String {
        val components = mutableListOf<String>()
        if (itemList.isNotEmpty()) components += "item_list=$itemList"
        if (productId != null) components += "product_id=$productId"
        if (systemCondition != null) components += "system_condition=$systemCondition"
        if (customParams.isNotEmpty()) components += "custom_params=$customParams"
        return components.joinToString(
            separator = ", ",
            prefix = "CheckUpdateConfigRequest{",
            postfix = "}"
        )
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> =
            object : ProtoAdapter<CheckUpdateConfigRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
            ) {
                // Created once per adapter and reused for both sizing and coding the tag 4 map.
                private val customParamsAdapter: ProtoAdapter<Map<String, String>> =
                    ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

                // Must match encode tag for tag. The repeated adapter sizes every element of
                // itemList under tag 1.
                override fun encodedSize(value: CheckUpdateConfigRequest): Int =
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.itemList) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.productId) +
                        DeviceInfo.ADAPTER.encodedSizeWithTag(3, value.systemCondition) +
                        customParamsAdapter.encodedSizeWithTag(4, value.customParams) +
                        value.unknownFields().size()

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.itemList)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.productId)
                    DeviceInfo.ADAPTER.encodeWithTag(writer, 3, value.systemCondition)
                    customParamsAdapter.encodeWithTag(writer, 4, value.customParams)
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                    val itemList = mutableListOf<CheckUpdateConfigItem>()
                    var productId: String? = null
                    var systemCondition: DeviceInfo? = null
                    val customParams = mutableMapOf<String, String>()
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Each occurrence of tag 1 appends one decoded item, so list order
                            // follows the order in the wire data.
                            1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                            2 -> productId = ProtoAdapter.STRING.decode(reader)
                            3 -> systemCondition = DeviceInfo.ADAPTER.decode(reader)
                            // Each decoded map is merged with putAll, so a key that appears more
                            // than once keeps the value read last.
                            4 -> customParams.putAll(customParamsAdapter.decode(reader))
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigRequest(
                        itemList = itemList,
                        productId = productId,
                        systemCondition = systemCondition,
                        customParams = customParams,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}
