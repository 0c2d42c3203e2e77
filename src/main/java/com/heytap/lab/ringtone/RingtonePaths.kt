/*
 * Builds the directory paths the ringtone feature uses: a folder under the public Music directory,
 * app-specific external ringtone folders, and Decodes/Encodes subfolders under a base path that is
 * cached once resolved, plus a shared path interpolator.
 */
package com.heytap.lab.ringtone

import android.os.Environment
import android.view.animation.PathInterpolator
import com.heytap.lab.BaseApp
import java.io.File

object RingtonePaths {
    val labMusicDir = "${ Environment.getExternalStorageDirectory().absolutePath }/${ Environment.DIRECTORY_MUSIC }/LabRingtones"

    /**
     * Null when external storage is unavailable, since getExternalFilesDir returns null in that
     * case.
     */
    val ringtoneResourcesDir = BaseApp.INSTANCE.getExternalFilesDir(
        Environment.DIRECTORY_RINGTONES + File.separator + "Resources")?.absolutePath

    private var cachedFilesDir: String? = null

    val interpolator = PathInterpolator(0.4f, 0f, 0f, 1f)

    // Resolved on first use and cached; a null result is looked up again next time
    private fun getFilesDir(): String? {
        if (cachedFilesDir == null) {
            cachedFilesDir = BaseApp.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_RINGTONES)?.absolutePath
        }
        return cachedFilesDir
    }

    fun getDecodesDir(): String {
        return getFilesDir() + File.separator + "Decodes"
    }

    fun getEncodesDir(): String {
        return getFilesDir() + File.separator + "Encodes"
    }
}
