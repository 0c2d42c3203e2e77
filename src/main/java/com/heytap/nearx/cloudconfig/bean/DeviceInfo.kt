/*
 * DeviceInfo is an immutable protobuf message with eleven optional device and app properties. Its
 * companion ProtoAdapter converts it to and from the wire format, mapping the properties to tags 1
 * to 11 in declaration order. On decode, any other tag is kept as raw unknownFields bytes, and
 * encode writes those bytes back after the known fields, so data this class does not model
 * survives a round trip. equals and hashCode compare property values, hashCode caches its result
 * in the inherited hashCode field, and toString prints only the properties that are set.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

/**
 * Every property defaults to null, which means that field is absent, so DeviceInfo() has no fields
 * set. unknownFields carries the undecoded bytes and is handed to the Message base together with
 * the shared ADAPTER.
 */
class DeviceInfo(
    val packageName: String? = null,
    val versionCode: Int? = null,
    val buildNumber: String? = null,
    val channelId: String? = null,
    val platformBrand: String? = null,
    val platformOsVersion: String? = null,
    val platformAndroidVersion: Int? = null,
    val model: String? = null,

    val regionCode: String? = null,
    val adgModel: Int? = null,
    val preview: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<DeviceInfo>(ADAPTER, unknownFields) {
    /**
     * Reference identity returns true early, and anything that is not a DeviceInfo, including
     * null, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DeviceInfo) return false
        // Instances are equal only when their unknownFields() results also match, even though hashCode
        // ignores unknownFields(). Equal instances still get equal hashes because every field compared here
        // is also hashed.
        return unknownFields() == other.unknownFields()
                && packageName == other.packageName
                && versionCode == other.versionCode
                && buildNumber == other.buildNumber
                && channelId == other.channelId
                && platformBrand == other.platformBrand
                && platformOsVersion == other.platformOsVersion
                && platformAndroidVersion == other.platformAndroidVersion
                && model == other.model
                && regionCode == other.regionCode
                && adgModel == other.adgModel
                && preview == other.preview
    }

    /**
     * The result is computed once and stored in the inherited hashCode field, where 0 means not
     * yet computed. A message whose fields happen to hash to exactly 0 is therefore recomputed on
     * every call, giving the same value each time. A null property contributes 0, because hashCode
     * on a null Kotlin receiver returns 0. For example, with only versionCode = 5 set, result goes
     * 0, then 5, then is multiplied by 37 once for each of the nine later properties. Int overflow
     * wraps silently.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = packageName.hashCode()
            result = result * 37 + versionCode.hashCode()
            result = result * 37 + buildNumber.hashCode()
            result = result * 37 + channelId.hashCode()
            result = result * 37 + platformBrand.hashCode()
            result = result * 37 + platformOsVersion.hashCode()
            result = result * 37 + platformAndroidVersion.hashCode()
            result = result * 37 + model.hashCode()
            result = result * 37 + regionCode.hashCode()
            result = result * 37 + adgModel.hashCode()
            result = result * 37 + preview.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Only non-null properties appear, labelled with their protobuf field names inside a
     * SystemCondition{...} wrapper. For example, versionCode = 3 and model = "X" print as
     * SystemCondition{version_code=3, model=X}. When every property is null the output is
     * SystemCondition{}.
     */
    override fun toString(): String {
        val result = arrayListOf<String>()
        if (packageName != null) result += """package_name=$packageName"""
        if (versionCode != null) result += """version_code=$versionCode"""
        if (buildNumber != null) result += """build_number=$buildNumber"""
        if (channelId != null) result += """channel_id=$channelId"""
        if (platformBrand != null) result += """platform_brand=$platformBrand"""
        if (platformOsVersion != null) result += """platform_os_version=$platformOsVersion"""
        if (platformAndroidVersion != null) result += """platform_android_version=$platformAndroidVersion"""
        if (model != null) result += """model=$model"""
        if (regionCode != null) result += """region_code=$regionCode"""
        if (adgModel != null) result += """adg_model=$adgModel"""
        if (preview != null) result += """preview=$preview"""
        return result.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DeviceInfo> = object : ProtoAdapter<DeviceInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            DeviceInfo::class.java
        ) {
            // encoded size of all tagged fields plus the unknown fields
            override fun encodedSize(value: DeviceInfo): Int = value.run {
                // The tag numbers 1 to 11 and the STRING/INT32 choice per field must stay identical in
                // encodedSize, encode and decode, or encoded data will not decode back to the same fields.
                ProtoAdapter.STRING.encodedSizeWithTag(1, packageName) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, versionCode) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, buildNumber) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, channelId) +
                        ProtoAdapter.STRING.encodedSizeWithTag(5, platformBrand) +
                        ProtoAdapter.STRING.encodedSizeWithTag(6, platformOsVersion) +
                        ProtoAdapter.INT32.encodedSizeWithTag(7, platformAndroidVersion) +
                        ProtoAdapter.STRING.encodedSizeWithTag(8, model) +
                        ProtoAdapter.STRING.encodedSizeWithTag(9, regionCode) +
                        ProtoAdapter.INT32.encodedSizeWithTag(10, adgModel) +
                        ProtoAdapter.INT32.encodedSizeWithTag(11, preview) +
                        unknownFields().size()
            }

            // Fields are written in ascending tag order, and each one must use the same adapter
            // type as in decode.
            override fun encode(writer: ProtoWriter, value: DeviceInfo) = value.run {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, packageName)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, versionCode)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, buildNumber)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, channelId)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, platformBrand)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, platformOsVersion)
                ProtoAdapter.INT32.encodeWithTag(writer, 7, platformAndroidVersion)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, model)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, regionCode)
                ProtoAdapter.INT32.encodeWithTag(writer, 10, adgModel)
                ProtoAdapter.INT32.encodeWithTag(writer, 11, preview)
                // unknownFields() is written after all tagged fields.
                writer.writeBytes(unknownFields())
            }

            // Each local starts as null, so a tag missing from the input leaves that property
            // null. If a tag appears more than once, the later value overwrites the earlier one.
            override fun decode(reader: ProtoReader): DeviceInfo {
                var packageName: String? = null
                var versionCode: Int? = null
                var buildNumber: String? = null
                var channelId: String? = null
                var platformBrand: String? = null
                var platformOsVersion: String? = null
                var platformAndroidVersion: Int? = null
                var model: String? = null
                var regionCode: String? = null
                var adgModel: Int? = null
                var preview: Int? = null
                // forEachTag returns the bytes gathered by readUnknownField for unrecognised tags,
                // and those bytes become the new instance's unknownFields. Tag 12 or 0, for
                // example, lands there instead of being dropped.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> packageName = ProtoAdapter.STRING.decode(reader)
                        2 -> versionCode = ProtoAdapter.INT32.decode(reader)
                        3 -> buildNumber = ProtoAdapter.STRING.decode(reader)
                        4 -> channelId = ProtoAdapter.STRING.decode(reader)
                        5 -> platformBrand = ProtoAdapter.STRING.decode(reader)
                        6 -> platformOsVersion = ProtoAdapter.STRING.decode(reader)
                        7 -> platformAndroidVersion = ProtoAdapter.INT32.decode(reader)
                        8 -> model = ProtoAdapter.STRING.decode(reader)
                        9 -> regionCode = ProtoAdapter.STRING.decode(reader)
                        10 -> adgModel = ProtoAdapter.INT32.decode(reader)
                        11 -> preview = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The arguments are positional, so their order must match the constructor's
                // parameter order exactly. Swapping two String arguments would still compile but
                // would put the values into the wrong properties.
                return DeviceInfo(
                    packageName,
                    versionCode,
                    buildNumber,
                    channelId,
                    platformBrand,
                    platformOsVersion,
                    platformAndroidVersion,
                    model,
                    regionCode,
                    adgModel,
                    preview,
                    unknownFields
                )
            }
        }

    }
}
