/*
 * Models a protobuf request that asks whether a list of configurations is current. It carries the
 * items (repeated tag 1), a product id (tag 2), a system condition (tag 3) and string-to-string
 * custom parameters (tag 4). RequestAdapter, held as the companion ADAPTER, encodes each field
 * through its own adapter, nesting CheckUpdateConfigItem.ADAPTER for the items and
 * SystemCondition.ADAPTER for the condition. It decodes them back the same way and keeps
 * unrecognised tags as unknown bytes. equals covers every field and the unknown bytes, hashCode
 * caches in the inherited hashCode field, and toString skips empty or null fields.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * Request entity which checks whether the listed configurations are up to date.
 */
class CheckUpdateConfigRequest(

    /**
     * component configurations.
     */
    val itemList: List<CheckUpdateConfigItem> = emptyList(),

    val productId: String? = null,

    val systemCondition: SystemCondition? = null,

    val customParams: Map<String, String>,

    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest>(ADAPTER, unknownFields) {
    /**
     * Every instance passes this adapter to the Message superclass, so a single RequestAdapter
     * serves all requests.
     */
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = RequestAdapter(
            FieldEncoding.LENGTH_DELIMITED,
            Companion.javaClass
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        return unknownFields() == other.unknownFields() && itemList == other.itemList
                && productId == other.productId && systemCondition == other.systemCondition
                && customParams == other.customParams
    }

    override fun hashCode(): Int {
        var result = hashCode
        if (result != 0) return result
        result = itemList.hashCode()
        result = result * 37 + productId.hashCode()
        result = result * 37 + systemCondition.hashCode()
        // Each field is folded in by multiplying by 37, and a null productId or systemCondition
        // adds 0. Unknown bytes are left out even though equals compares them, which still gives
        // equal objects equal hashes.
        result = result * 37 + customParams.hashCode()
        hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (itemList.isNotEmpty()) result += """item_list=$itemList"""
        if (productId != null) result += """product_id=$productId"""
        if (systemCondition != null) result += """system_condition=$systemCondition"""
        // An empty list or map is skipped like a null, so a request with only productId "p" prints
        // CheckUpdateConfigRequest{product_id=p}.
        if (customParams.isNotEmpty()) result += """custom_params=$customParams"""
        return result.joinToString(
            prefix = "CheckUpdateConfigRequest{",
            separator = ", ",
            postfix = "}"
        )
    }

    class RequestAdapter(
        fieldEncoding: FieldEncoding,
        type: Class<*>
    ) : ProtoAdapter<CheckUpdateConfigRequest>(fieldEncoding, type) {
        /**
         * Built once per adapter and shared by encode, decode and encodedSize, so all three handle
         * tag 4 the same way.
         */
        private val customParamsAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

        override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
            // asRepeated writes each item as its own tag-1 record, which is why decode adds one
            // item for each tag-1 occurrence.
            CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.itemList)
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.productId)
            SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.systemCondition)
            customParamsAdapter.encodeWithTag(writer, 4, value.customParams)
            writer.writeBytes(value.unknownFields())
        }

        override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
            val itemList = mutableListOf<CheckUpdateConfigItem>()
            var productId: String? = null
            var systemCondition: SystemCondition? = null
            val customParams = mutableMapOf<String, String>()
            val unknownFields = reader.forEachTag { tag ->
                when (tag) {
                    // Items build up in wire order; if tag 1 never appears, the list stays empty.
                    1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                    2 -> productId = ProtoAdapter.STRING.decode(reader)
                    3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                    // Each map entry arrives as a separate tag-4 record, so putAll merges the
                    // entries one at a time, and a key seen twice keeps its last value.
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

        override fun encodedSize(value: CheckUpdateConfigRequest): Int {
            // Mirrors encode part for part, unknown bytes included, so the size computed for an
            // enclosing message matches what encode writes.
            return CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.itemList) +
                    ProtoAdapter.STRING.encodedSizeWithTag(2, value.productId) +
                    SystemCondition.ADAPTER.encodedSizeWithTag(3, value.systemCondition) +
                    customParamsAdapter.encodedSizeWithTag(4, value.customParams) + value.unknownFields().size()
        }
    }
}
