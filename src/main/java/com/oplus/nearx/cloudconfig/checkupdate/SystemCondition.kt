/*
 * SystemCondition is an immutable protobuf message with eleven optional fields, where null means
 * the field is absent on the wire. Any tags it does not recognize are kept as raw bytes. The
 * companion ADAPTER turns instances into wire bytes and back using fixed tag numbers 1 to 11. Its
 * encodedSize and encode must list the same fields with the same tags and types. decode rebuilds
 * an instance through the primary constructor. equals, hashCode and toString are all computed from
 * the same eleven fields.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import java.io.IOException

/**
 * Every field is nullable, and a null field is treated as not present. unknownFields carries the
 * bytes of tags the adapter did not recognize while decoding, so a decode followed by an encode
 * writes them back out instead of dropping them.
 */
class SystemCondition(
        val package_name: String? = null,
        val version_code: Int? = null,
        val build_number: String? = null,
        val channel_id: String? = null,
        val platform_brand: String? = null,
        val platform_os_version: String? = null,
        val platform_android_version: Int? = null,
        val model: String? = null,
        val region_code: String? = null,
        val adg_model: Int? = null,
        val preview: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY) : Message<SystemCondition>(ADAPTER, unknownFields) {
    /**
     * The hash is cached in the inherited hashCode field, and 0 means it has not been computed
     * yet, so a message whose hash works out to exactly 0 is recomputed on every call. Each field
     * is folded in with multiplier 37, and null adds 0. For example, if only package_name is set
     * with hash h, the result is h multiplied by 37 ten times, wrapping on Int overflow.
     * unknownFields is left out of the hash, which still keeps equal messages at equal hashes.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = package_name?.hashCode() ?: 0
            result = result * 37 + (version_code?.hashCode() ?: 0)
            result = result * 37 + (build_number?.hashCode() ?: 0)
            result = result * 37 + (channel_id?.hashCode() ?: 0)
            result = result * 37 + (platform_brand?.hashCode() ?: 0)
            result = result * 37 + (platform_os_version?.hashCode() ?: 0)
            result = result * 37 + (platform_android_version?.hashCode() ?: 0)
            result = result * 37 + (model?.hashCode() ?: 0)
            result = result * 37 + (region_code?.hashCode() ?: 0)
            result = result * 37 + (adg_model?.hashCode() ?: 0)
            result = result * 37 + (preview?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * The identity check short-circuits first. Otherwise both objects must hold equal unknown
     * bytes and equal values in all eleven fields. Int? values are compared by value through ==,
     * not by reference.
     */
    override fun equals(other: Any?): Boolean =
            other === this || (other is SystemCondition && unknownFields() == other.unknownFields()
                    && package_name == other.package_name
                    && version_code == other.version_code
                    && build_number == other.build_number
                    && channel_id == other.channel_id
                    && platform_brand == other.platform_brand
                    && platform_os_version == other.platform_os_version
                    && platform_android_version == other.platform_android_version
                    && model == other.model
                    && region_code == other.region_code
                    && adg_model == other.adg_model
                    && preview == other.preview)

    /**
     * Null fields are skipped. With package_name "a" and version_code 3, the result is
     * SystemCondition{package_name=a, version_code=3}, and a message with no fields set gives
     * SystemCondition{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (package_name != null) result += """package_name=$package_name"""
        if (version_code != null) result += """version_code=$version_code"""
        if (build_number != null) result += """build_number=$build_number"""
        if (channel_id != null) result += """channel_id=$channel_id"""
        if (platform_brand != null) result += """platform_brand=$platform_brand"""
        if (platform_os_version != null) result += """platform_os_version=$platform_os_version"""
        if (platform_android_version != null) result += """platform_android_version=$platform_android_version"""
        if (model != null) result += """model=$model"""
        if (region_code != null) result += """region_code=$region_code"""
        if (adg_model != null) result += """adg_model=$adg_model"""
        if (preview != null) result += """preview=$preview"""
        return result.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
        ) {
            // The sum must equal the number of bytes that encode writes, tag for tag. The trailing
            // unknownFields size matches the writeBytes call at the end of encode.
            override fun encodedSize(value: SystemCondition): Int = ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_code) +
                    ProtoAdapter.STRING.encodedSizeWithTag(3, value.build_number) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.channel_id) +
                    ProtoAdapter.STRING.encodedSizeWithTag(5, value.platform_brand) +
                    ProtoAdapter.STRING.encodedSizeWithTag(6, value.platform_os_version) +
                    ProtoAdapter.INT32.encodedSizeWithTag(7, value.platform_android_version) +
                    ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) +
                    ProtoAdapter.STRING.encodedSizeWithTag(9, value.region_code) +
                    ProtoAdapter.INT32.encodedSizeWithTag(10, value.adg_model) +
                    ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) +
                    value.unknownFields().size()

            @Throws(IOException::class)
            override fun decode(reader: ProtoReader): SystemCondition {
                // Each local starts as null, so any tag that does not appear in the input leaves
                // its field null in the result.
                var package_name: String? = null
                var version_code: Int? = null
                var build_number: String? = null
                var channel_id: String? = null
                var platform_brand: String? = null
                var platform_os_version: String? = null
                var platform_android_version: Int? = null
                var model: String? = null
                var region_code: String? = null
                var adg_model: Int? = null
                var preview: Int? = null
                // forEachTag calls the lambda once per tag read from the input and returns the
                // collected unknown-field bytes. If a tag appears more than once, the later
                // assignment overwrites the earlier one, so the last value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each case must decode with the same adapter type that encode uses for
                        // that tag, STRING or INT32. A mismatch would misread the field's bytes.
                        1 -> package_name = ProtoAdapter.STRING.decode(reader)
                        2 -> version_code = ProtoAdapter.INT32.decode(reader)
                        3 -> build_number = ProtoAdapter.STRING.decode(reader)
                        4 -> channel_id = ProtoAdapter.STRING.decode(reader)
                        5 -> platform_brand = ProtoAdapter.STRING.decode(reader)
                        6 -> platform_os_version = ProtoAdapter.STRING.decode(reader)
                        7 -> platform_android_version = ProtoAdapter.INT32.decode(reader)
                        8 -> model = ProtoAdapter.STRING.decode(reader)
                        9 -> region_code = ProtoAdapter.STRING.decode(reader)
                        10 -> adg_model = ProtoAdapter.INT32.decode(reader)
                        11 -> preview = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The arguments are positional and must follow the constructor's parameter order
                // exactly. Swapping two String fields here would compile without error but
                // silently exchange their values.
                return SystemCondition(
                        package_name,
                        version_code,
                        build_number,
                        channel_id,
                        platform_brand,
                        platform_os_version,
                        platform_android_version,
                        model,
                        region_code,
                        adg_model,
                        preview,
                        unknownFields
                )
            }

            @Throws(IOException::class)
            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                // Fields are written in ascending tag order, each with the same adapter and tag
                // number as in encodedSize and decode.
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_code)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.build_number)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channel_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform_brand)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platform_os_version)
                ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platform_android_version)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.region_code)
                ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adg_model)
                ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
                // Retained unknown bytes are appended after every known field, so a
                // decode-then-encode round trip keeps them, though they now follow fields 1 to 11.
                writer.writeBytes(value.unknownFields())
            }
        }
    }
}
