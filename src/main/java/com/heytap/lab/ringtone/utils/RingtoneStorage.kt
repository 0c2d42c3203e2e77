/*
 * Handles ringtone archive files: it checks whether a zip is cached, streams a download to disk
 * with percentage callbacks, extracts an archive into a sibling directory, and reports free space.
 * Callers typically download with copyWithProgress, call renameToZip on the saved file, then call
 * unzipRingtone on the returned path. unzipRingtone writes a "success" marker file after a
 * complete extraction.
 */
package com.heytap.lab.ringtone.utils

import android.content.res.Resources
import android.os.Environment
import android.os.StatFs
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtonePaths
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import okhttp3.ResponseBody

object RingtoneStorage {

    /**
     * The `return false` leaves the function itself because runCatching is inline; true means the
     * file exists and no exception was thrown, while any exception also yields false.
     */
    fun isZipCached(fileName: String): Boolean = runCatching {
        if (!File(RingtonePaths.ringtoneResourcesDir + File.separator + "${fileName}.zip").exists()) return false
    }.exceptionOrNull() == null

    suspend fun copyWithProgress(source: ResponseBody, file: File, onProgress: suspend (Int) -> Unit, onSuccess: suspend (String) -> Unit, onError: suspend (String) -> Unit) {
        // Require twice the download size to be free on internal storage
        if (2 * source.contentLength() > availableInternalBytes()) {
            onError(BaseApp.INSTANCE.getString(R.string.ringtone_no_space))
            return
        }
        runCatching {
            source.byteStream().use {
                FileOutputStream(file).use { fos ->
                    val byteArray = ByteArray(1024)
                    var len: Int
                    var total = 0L
                    val contentLength = source.contentLength()
                    var download = -1
                    while (it.read(byteArray).also { len = it } > 0) {
                        fos.write(byteArray, 0, len)
                        total += len
                        // Percent of bytes written so far, rounded down: with a contentLength of
                        // 2048, the first 1024-byte read gives 50.
                        val progress = (100 * total / contentLength).toInt()
                        // onProgress fires only when the integer percent changes, not after every
                        // 1024-byte read.
                        if (download != progress) {
                            onProgress(progress)
                            download = progress
                        }
                    }
                }
            }
        }.onSuccess {
            onSuccess(file.absolutePath)
        }.onFailure {
            // Only an IOException or a Resources.NotFoundException that carries a message reaches
            // onError; any other failure produces no callback.
            if (it is IOException) {
                it.message?.let { msg ->
                    onError(msg)
                }
            } else if (it is Resources.NotFoundException) {
                it.message?.let { msg ->
                    onError(msg)
                }
            }
        }
    }

    fun unzipRingtone(path: String): Boolean {
        // The path must contain a '.', or substring throws; "/a/song.zip" extracts into "/a/song".
        val pathNoExt = path.substring(0, path.lastIndexOf('.'))
        val dir = File(pathNoExt)
        val zipFile = File(path)
        // Opened outside runCatching, so a missing archive throws from this function instead of
        // returning false.
        val zipInputStream = ZipInputStream(FileInputStream(zipFile))
        val result = runCatching {
            zipInputStream.use {
                var entry = it.nextEntry
                dir.mkdir()
                val dirPath = dir.canonicalPath
                while (entry != null) {
                    val file = File(pathNoExt, entry.name)
                    val canonicalPath = file.canonicalPath
                    // Abort on entries that resolve outside the target directory
                    if (canonicalPath != dirPath && !canonicalPath.startsWith(dirPath + File.separator)) {
                        it.closeEntry()
                        return false
                    }
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // Parent directories are created because entries can name nested paths
                        // before any directory entry for them appears.
                        file.parentFile?.mkdirs()
                        FileOutputStream(file).use { fos ->
                            it.copyTo(fos)
                        }
                    }
                    entry = it.nextEntry
                }
                it.closeEntry()
            }
        }
        when {
            result.isSuccess -> {
                // Marker file for a completed extraction
                File(pathNoExt, "success").createNewFile()
                return true
            }
            result.isFailure -> {
                // Removes the partly extracted directory so no incomplete copy remains.
                deleteRecursively(pathNoExt)
                return false
            }
        }
        return true
    }

    private fun deleteRecursively(path: String) {
        val file = File(path)
        if (file.exists()) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory.
            if (!file.isFile) {
                val files = file.listFiles()
                files?.forEach { child ->
                    deleteRecursively(child.absolutePath)
                }
            }
            file.delete()
        }
    }

    fun availableInternalBytes(): Long {
        val dataDir = Environment.getDataDirectory()
        return StatFs(dataDir.path).run {
            blockSizeLong * availableBlocksLong
        }
    }

    private val isExternalStorageMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun availableExternalBytes(): Long =
        if (isExternalStorageMounted) {
            StatFs(Environment.getExternalStorageDirectory().path).run {
                blockSizeLong * availableBlocksLong
            }
        } else {
            -1
        }

    /**
     * Replaces only the last extension, so "a.b.tmp" becomes "a.b.zip"; the new path is returned
     * whether or not renameTo succeeds.
     */
    fun renameToZip(path: String): String {
        val zipPath = path.substring(0, path.lastIndexOf('.')) + ".zip"
        File(path).renameTo(File(zipPath))
        return zipPath
    }

    /**
     * Builds a relative fragment: with "/" as the separator, "bell" gives "/ring/bell.zip" when
     * LabConfig is enabled and "/bell.zip" otherwise.
     */
    fun buildRingtonePath(ringtoneName: String) = StringBuilder().apply {
        if (LabConfig.isEnabled) {
            append(File.separator)
            append("ring")
        }
        append(File.separator).append(ringtoneName).append(".zip")
    }.toString()

}
