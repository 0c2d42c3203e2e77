package com.heytap.nearx.cloudconfig.bean

import b.h
import com.heytap.nearx.protobuff.wire.a_2
import com.heytap.nearx.protobuff.wire.b_2
import com.heytap.nearx.protobuff.wire.e
import com.heytap.nearx.protobuff.wire.f
import com.heytap.nearx.protobuff.wire.g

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
    unknownFields: h = h.bRB
) : b_2<DeviceInfo>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DeviceInfo) return false
        // Instances are equal only when their Fc() results also match, even though hashCode
        // ignores Fc(). Equal instances still get equal hashes because every field compared here
        // is also hashed.
        return Fc() == other.Fc()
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

    override fun hashCode(): Int {
        // hashCode is cached in the inherited field after the first computation, so fields are
        // never re-read on later calls.
        var result = hashCode
        // Zero marks "not computed", so an instance whose hash really comes out as 0 (for example,
        // every field null) is recomputed on every call.
        if (result == 0) {
            // A null field hashes to 0 through Kotlin's nullable hashCode, so absent fields still
            // take part in the 37-based fold without throwing.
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

    override fun toString(): String {
        val result = arrayListOf<String>()
        // Null fields are left out, so an instance with no fields set prints as
        // "SystemCondition{}".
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
        val ADAPTER: e<DeviceInfo> = object : e<DeviceInfo>(
            a_2.LENGTH_DELIMITED,
            DeviceInfo::class.java
        ) {
            // encoded size of all tagged fields plus the unknown fields
            override fun z(value: DeviceInfo): Int = value.run {
                // The tag numbers 1 to 11 and the bdj/bcX choice per field must stay identical in
                // z, a and b, or encoded data will not decode back to the same fields.
                e.bdj.b(1, packageName) +
                        e.bcX.b(2, versionCode) +
                        e.bdj.b(3, buildNumber) +
                        e.bdj.b(4, channelId) +
                        e.bdj.b(5, platformBrand) +
                        e.bdj.b(6, platformOsVersion) +
                        e.bcX.b(7, platformAndroidVersion) +
                        e.bdj.b(8, model) +
                        e.bdj.b(9, regionCode) +
                        e.bcX.b(10, adgModel) +
                        e.bcX.b(11, preview) +
                        Fc().size()
            }

            override fun a(writer: g, value: DeviceInfo) = value.run {
                e.bdj.a(writer, 1, packageName)
                e.bcX.a(writer, 2, versionCode)
                e.bdj.a(writer, 3, buildNumber)
                e.bdj.a(writer, 4, channelId)
                e.bdj.a(writer, 5, platformBrand)
                e.bdj.a(writer, 6, platformOsVersion)
                e.bcX.a(writer, 7, platformAndroidVersion)
                e.bdj.a(writer, 8, model)
                e.bdj.a(writer, 9, regionCode)
                e.bcX.a(writer, 10, adgModel)
                e.bcX.a(writer, 11, preview)
                // Fc() is written after all tagged fields.
                writer.b(Fc())
            }

            override fun b(reader: f): DeviceInfo {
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
                // Any tag other than 1 to 11 goes to readUnknownField. The result is kept as
                // unknownFields for the new instance.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A tag that occurs more than once is assigned again each time, so its
                        // last value wins.
                        1 -> packageName = e.bdj.b(reader)
                        2 -> versionCode = e.bcX.b(reader)
                        3 -> buildNumber = e.bdj.b(reader)
                        4 -> channelId = e.bdj.b(reader)
                        5 -> platformBrand = e.bdj.b(reader)
                        6 -> platformOsVersion = e.bdj.b(reader)
                        7 -> platformAndroidVersion = e.bcX.b(reader)
                        8 -> model = e.bdj.b(reader)
                        9 -> regionCode = e.bdj.b(reader)
                        10 -> adgModel = e.bcX.b(reader)
                        11 -> preview = e.bcX.b(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields whose tag never appeared stay null, matching the constructor defaults.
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
