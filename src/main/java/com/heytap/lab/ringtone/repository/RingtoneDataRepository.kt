/*
 * Reads ringtone data from the system media store, the app's assets and saved records. Each saved
 * ringtone URI is probed for playability with a throwaway MediaPlayer, then queried for its name
 * and date to build MyRingtoneInfo entries sorted oldest first, and URIs that cannot be used are
 * returned separately. The class also checks whether a URI exists, deletes system media and loads
 * the bundled library list from a JSON asset.
 */
package com.heytap.lab.ringtone.repository

import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import com.google.gson.Gson
import com.heytap.lab.BaseApp
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.SavedRingtone
import com.heytap.lab.data.network.EmptyHolder
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.utils.OLabLogger
import java.io.File

class RingtoneDataRepository: EmptyHolder() {

    companion object {
        private const val TAG = "RingtoneDataRepository"
    }

    /**
     * Returns Success with null data when the query yields at least one row; a null cursor and an
     * empty result both give Failure.
     */
    suspend fun isUriExistInSystem(uri: Uri, projection: Array<String>? = null, selection: String? = null,
                                   selectionArgs: Array<String>? = null, sortOrder: String? = null)
            : Result2<MyRingtoneInfo?> {
        BaseApp.INSTANCE.contentResolver.query(
                uri, projection, selection, selectionArgs, sortOrder
            )?.use {
                if (it.moveToFirst()) {
                    return Result2.Success(null)
                }
            }

        return Result2.Failure(Exception("isUriExistInSystem false")) // Ringtone does not exist
    }

    /**
     * Returns the playable ringtones together with the URI strings that failed to parse or could
     * not be set as a MediaPlayer source. A URI whose query yields a null or empty cursor appears
     * in neither list.
     */
    suspend fun getMyRingtoneInfoList(ringtoneList: List<SavedRingtone>) : Pair<List<MyRingtoneInfo>, List<String>> {
        val zippath = mutableListOf<MyRingtoneInfo>()
        val deleted = mutableListOf<String>()

        for (recovery in ringtoneList) {
            val uri = recovery.ringtoneUri
            val result = runCatching {
                Uri.parse(uri)
            }
            if (result.isSuccess) {
                val ringtoneUri = result.getOrThrow()
                // The player is only a probe and is released in finally on both paths; a failed
                // setDataSource marks the URI as deleted and skips the query.
                val player = MediaPlayer()
                try{
                    player.setDataSource(BaseApp.INSTANCE, ringtoneUri)
                    OLabLogger.warn(TAG, "getMyRingtoneInfoList setDataSource OK uri=$ringtoneUri")
                } catch (e: Exception){
                    deleted.add(uri)
                    OLabLogger.logError(TAG, "getMyRingtoneInfoList can not play uri=$ringtoneUri", e)
                    continue
                } finally {
                    player.release()
                }

                BaseApp.INSTANCE.contentResolver.query(ringtoneUri, null, null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val disName = it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                        var title = it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                        val colDate = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
                        val file1 = File(RingtonePaths.labMusicDir, disName)
                        OLabLogger.warn(TAG, "getMyRingtoneInfoList: uri =" + ringtoneUri +
                                " disName=" + disName + " title=" + title +
                                " file1.canRead=" + file1.canRead() +
                                " file1.canWrite=" + file1.canWrite() +
                                " file1.canExe=" + file1.canExecute())
                        // Falls back to the display name with extensions stripped, so "bell.mp3"
                        // gives "bell"; replace removes these substrings anywhere in the name, not
                        // just at the end.
                        if (title.isNullOrEmpty()) {
                            title = disName.replace(".wav", "").replace(".mp3", "")
                                .replace(".ogg", "")
                        }

                        // A zero DATE_MODIFIED is replaced by the current time, so such entries
                        // sort as newest; missing colours get fixed grey defaults and a missing
                        // icon becomes an empty string.
                        val myInfo = MyRingtoneInfo(
                            2,
                            recovery.icon ?: "",
                            title.toString(),
                            ringtoneUri.toString(),
                            dateModified = if (colDate == 0L) System.currentTimeMillis() else colDate,
                            titleColor = recovery.titleColor ?: "#999999",
                            contentColor = recovery.contentColor ?: "#7A7A7A",
                            systemAdd = true,
                        )
                        OLabLogger.warn(TAG, "getMyRingtoneInfoList: info =$myInfo")

                        zippath.add(myInfo)
                    } else {
                        OLabLogger.error(TAG, "getMyRingtoneInfoList can not cursor uri=$ringtoneUri")
                    }
                }
            }
            // Non-null only when Uri.parse threw, in which case the same URI string is reported as
            // deleted.
            val error = result.exceptionOrNull()
            if (error != null) {
                OLabLogger.warn(TAG, "getMyRingtoneInfoList uri error: ${error.message}")
                deleted.add(uri)
            }
        }


        // Sorts ascending by dateModified, so the oldest ringtone comes first.
        if (zippath.size > 1) {
            zippath.sortWith(ModifiedDateComparator())
        }

        return Pair(zippath, deleted)
    }

    /**
     * Any exception from parsing or ContentResolver.delete becomes a Failure that carries only its
     * message. The deleted row count is not checked, so deleting zero rows still returns Success.
     */
    suspend fun deleteFromSystem(uriString: String): Result2<*> {
        val error = runCatching {
            val uri = Uri.parse(uriString)
            OLabLogger.warn(TAG, " deleteFromSystem uri=$uri")
            BaseApp.INSTANCE.contentResolver.delete(uri, null, null)
        }.exceptionOrNull()

        if (error != null) {
            return Result2.Failure(Exception(error.message))
        }

        return Result2.Success(null)
    }

    /**
     * Entries with from 0 are always marked decoded, and from 1 asks RingtoneResManager whether
     * edit info exists for the path. Any other value keeps the uiHasDecoded value the JSON gave.
     */
    fun getRingtoneLibraries() : Array<MyRingtoneInfo> {
        val json = readLibrariesJson()
        val gson = Gson()
        val libsList = gson.fromJson(json, Array<MyRingtoneInfo>::class.java)
        for (music in libsList) {
            when (music.from) {
                0 -> {
                    music.uiHasDecoded = true
                }
                1 -> {
                    music.uiHasDecoded = RingtoneResManager.getInstance().hasAudioEditInfo(music.path)
                }
            }
        }
        OLabLogger.warn(TAG, "libsList=$libsList")
        return libsList
    }

    private fun readLibrariesJson(): String {
        return BaseApp.INSTANCE.assets.open("ringtone_libraries.json").bufferedReader().use {
            it.readText()
        }
    }

    private class ModifiedDateComparator : Comparator<MyRingtoneInfo> {
        override fun compare(file1: MyRingtoneInfo, file2: MyRingtoneInfo): Int {
            return compareValues(file1.dateModified, file2.dateModified)
        }
    }
}
