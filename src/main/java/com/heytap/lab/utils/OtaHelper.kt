/*
 * Looks up the new system version reported by an OTA provider and supplies route strings for the
 * OTA screens. getNewVersion picks one of three sources: the patch table queried through the app's
 * ContentResolver, or a provider call on one of two pkgList URIs whose Bundle carries JSON under
 * "data". Every path returns an empty string instead of throwing when the provider is absent,
 * returns nothing or fails.
 */
package com.heytap.lab.utils

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.heytap.lab.BaseApp
import com.heytap.lab.utils.device.ApplicationUtil
import org.json.JSONObject

object OtaHelper {
    private val OTA_PATCH_URI = Uri.parse("content://com.oppo.ota/patch")
    /**
     * Column 1 is os_version, the value queryPatchVersion reads.
     */
    private val USER_PROJECTION = arrayOf("_id", "os_version")


    private val mOtaListUri = Uri.parse("content://com.oppo.ota/pkgList")

    private val mOplusListUri = Uri.parse("content://com.oplus.ota/pkgList")


    fun getNewVersion(): String {
        // Checks run in order, so the first one that holds decides the source.
        return if (ApplicationUtil.instance.isAtMostAndroidQ()) {
            queryPatchVersion()
        } else if (ApplicationUtil.instance.isValbeRen()) {
            getVersionViaOplusProvider()
        } else {
            getVersionViaProvider()
        }
    }

    /**
     * 通过 OTA patch 表查询新版本号
     */
    private fun queryPatchVersion(): String {
        var newVersion = ""
        try {
            val cursor = BaseApp.INSTANCE.contentResolver.query(
                OTA_PATCH_URI, USER_PROJECTION, "type=0 OR type=1", null, null
            )
            // Only the first row is read. A null or empty cursor leaves the result empty.
            cursor?.use {
                if (it.count > 0) {
                    while (it.moveToNext()) {
                        newVersion = it.getString(1)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            OLabLogger.error("OTAHelper", "e.message = " + e.message)
        }
        OLabLogger.debug("OTAHelper", "newVersion=$newVersion")
        return newVersion
    }


    /**
     * 获取设备检测到的新版本号
     */
    private fun getVersionViaProvider(): String {
        val bundle: Bundle? = fetchOtaBundle(BaseApp.INSTANCE, mOtaListUri)
        // A null Bundle or a missing "data" key returns empty before any parsing.
        val jsonOfVersion: String = bundle?.getString("data") ?: return ""
        if (jsonOfVersion.isBlank()) return ""
        return try {
            val jsonObject = JSONObject(jsonOfVersion)
            // optString yields "" for a missing key, so "new_colorOSVer" is used when it is
            // non-empty and "new_osVer" otherwise; for example, {"new_osVer":"V2"} gives "V2".
            // Malformed JSON throws JSONException, which is caught below and gives an empty
            // result.
            var newOSVersion: String? = jsonObject.optString("new_colorOSVer")
            if (newOSVersion?.isEmpty() == true) {
                newOSVersion = jsonObject.optString("new_osVer")
            } else {
                newOSVersion = jsonObject.optString("new_colorOSVer")
            }
            OLabLogger.debug("OTAHelper", "getNewOSVersion() = $newOSVersion")
            return newOSVersion.orEmpty()
        } catch (e: Exception) {
            OLabLogger.error("OTAHelper", "e.message = " + e.message)
            ""
        }
    }

    /**
     * Parses the same way as getVersionViaProvider; only the provider URI differs.
     */
    private fun getVersionViaOplusProvider(): String {
        val bundle: Bundle? = fetchOtaBundle(BaseApp.INSTANCE, mOplusListUri)
        val jsonOfVersion: String = bundle?.getString("data") ?: return ""
        if (jsonOfVersion.isBlank()) return ""
        return try {
            val jsonObject = JSONObject(jsonOfVersion)
            var newOSVersion: String? = jsonObject.optString("new_colorOSVer")
            if (newOSVersion?.isEmpty() == true) {
                newOSVersion = jsonObject.optString("new_osVer")
            } else {
                newOSVersion = jsonObject.optString("new_colorOSVer")
            }
            OLabLogger.debug("OTAHelper", "getNewOSVersion() = $newOSVersion")
            return newOSVersion.orEmpty()
        } catch (e: Exception) {
            OLabLogger.error("OTAHelper", "e.message = " + e.message)
            ""
        }
    }

    private fun fetchOtaBundle(context: Context, uri: Uri): Bundle? {
        // This is null when no provider matches the URI, and the call below then yields null. An
        // unstable client surfaces a provider crash as an exception here instead of ending this
        // process.
        val client: ContentProviderClient? = context.contentResolver?.acquireUnstableContentProviderClient(uri)
        return try {
            client?.call("callExternalGetOtaInfo", null, null)
        } catch (e: Exception) {
            OLabLogger.error("OTAHelper", " e.message = ${e.message}")
            null
        } finally {
            // Releases the client on both success and failure.
            client?.close()
        }
    }

    /**
     * Uses the same isValbeRen check as getNewVersion and getOtaRouter, so the routes and the
     * version source follow the same branch.
     */
    fun getEntryRouter(): String {
        return if (ApplicationUtil.instance.isValbeRen()) {
            "labrouter://native/com.oplus.otaui.activity.EntryActivity"
        } else {
            "labrouter://native/com.oppo.otaui.activity.EntryActivity"
        }
    }

    fun getOtaRouter(): String {
        return if (ApplicationUtil.instance.isValbeRen()) {
            "labrouter://native/com.oplus.otaui"
        } else {
            "labrouter://native/com.oppo.otaui"
        }
    }
}
