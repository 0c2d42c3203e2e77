package com.heytap.lab.ringtone.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Adds audio files to the shared media store.
 */
object MediaStoreHelper {

    /**
     * Creates the media store row of a WAV file under Music/<folder of file>, named after the file,
     * and returns its content uri to write the file through; null when the store refuses it.
     */
    fun insert(context: Context, file: File): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + file.parentFile?.name)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        return context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
    }
}
