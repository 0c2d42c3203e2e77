/*
 * Serves module configuration reads and writes to callers through update(), where the URI path
 * names a beacon id and an operation and the main config database does the work through callbacks.
 * Nothing is returned directly: each callback reports its result as a content-change notification
 * on a URI that carries the beacon id, the action, the caller's callbackID, a type tag and a
 * Base64 payload. A caller learns the outcome only by observing that URI and matching its
 * callbackID. The other provider entry points return empty results.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.heytap.nearx.track.TrackManager
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.device.Base64Helper
import com.heytap.nearx.track.internal.device.DataConverter
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.util.printLogForAnalysis

class ConfigProvider : ContentProvider() {

    /**
     * Resolved on first use, so onCreate never touches the database manager.
     */
    private val mainIoLazy = lazy { TrackDbManager.instance.getMainConfigDb() }
    private val mainIo get() = mainIoLazy.value

    override fun onCreate(): Boolean {
        // Sets the application only when TrackManager has not initialized, so dispatchNotify still
        // has a content resolver to notify through.
        if (!TrackManager.initialized && context != null) {
            GlobalConfig.application = context as Application
        }
        return true
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<String>?
    ): Int {
        ("ConfigProvider  update   Uri is " + uri + " and value is " + values +
                " ").printLogForAnalysis("ProcessData")
        // A path with fewer than two segments throws IndexOutOfBoundsException here.
        val branch = uri.pathSegments//0--moduleID,1--methodName
        val beaconId = branch[0]
        val methodName = branch[1]
        // Null values or an unmatched method name send no notification at all.
        values?.let { vs ->
            when (methodName) {
                "queryModuleConfig" -> queryModuleConfig(beaconId, vs)
                "queryModuleIds" -> queryModuleIds(beaconId, vs)
                "insertOrUpdateModuleConfig" -> saveModuleConfig(beaconId, vs)
                "insertOrUpdateModuleIdData" -> saveModuleIdData(beaconId, vs)
                else -> {
                }
            }
        }
        // Always 0; the real result arrives through dispatchNotify.
        return 0
    }

    private fun saveModuleConfig(beaconId: String, vs: ContentValues) {
        val moduleConfig = DataConverter.tvTvToModuleConfig(vs)
        mainIo.insertOrUpdateModuleConfig(moduleConfig) {
            dispatchNotify(beaconId, vs, null, null, "insertOrUpdateModuleConfig")
        }
    }

    private fun saveModuleIdData(beaconId: String, vs: ContentValues) {
        val moduleIdData = DataConverter.tvTvToModuleIdData(vs)
        mainIo.insertOrUpdateModuleIdData(moduleIdData) {
            dispatchNotify(beaconId, vs, null, null, "insertOrUpdateModuleIdData")
        }
    }

    private fun queryModuleIds(beaconId: String, vs: ContentValues) {
        mainIo.queryModuleIds { ids ->
            dispatchNotify(beaconId, vs, "Set", ids, "queryModuleIds")
        }
    }

    private fun queryModuleConfig(beaconId: String, vs: ContentValues) {
        // A non-numeric beacon id throws NumberFormatException before any query runs.
        mainIo.queryModuleConfig(beaconId.toLong()) { config ->
            dispatchNotify(beaconId, vs, "ModuleConfig", config, "queryModuleConfig")
        }
    }

    private fun dispatchNotify(
            beaconId: String,
            vs: ContentValues,
            type: String?,
            returnValue: Any?,
            action: String
    ) {
        // For example, queryModuleIds for beacon 5 with callbackID "c1" notifies
        // ConfigProviderURI/5/queryModuleIds/c1/Set/ followed by the Base64 of ids.toString(). The
        // save actions pass a null type, so both the tag and the encoded payload are "unknown". A
        // missing callbackID becomes the text "null" through string concatenation.
        GlobalConfig.application.contentResolver?.notifyChange(
                Uri.parse(
                        TrackProviderConfig.ConfigProviderURI + "/" + beaconId + "/" + action + "/" +
                                vs.getAsString("callbackID") + "/" +
                                (type ?: "unknown") + "/" + Base64Helper.base64Encode(
                                when (type) {
                                    "ModuleConfig" -> if (returnValue != null) (DataConverter.moduleConfigToJsonString(
                                            returnValue
                                    ) ?: "unknown")
                                    else "unknown"
                                    "Set" -> returnValue.toString()
                                    else -> "unknown"
                                }
                        )
                ), null
        )
    }

    /**
     * Queries, inserts and deletes are not served; every operation goes through update.
     */
    override fun query(
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

}
