/*
 * Moves ringtone audio over plain HttpURLConnection. uploadFile streams content read through the
 * content resolver to a URL with PUT, and downloadRing streams a URL's body into a local file
 * while reporting percent progress. Both calls block and return the HTTP response code, or -1 when
 * any Throwable is caught, so callers run them off the main thread and treat -1 as failure.
 */
package com.heytap.lab.ringtone.utils

import android.net.Uri
import com.heytap.lab.BaseApp
import com.heytap.lab.utils.OLabLogger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object RingToneTransfer {

    /**
     * 上传文件
     */
    fun uploadFile(uploadUrl: String, filePath: String): Int {
        // Stays -1 unless the request completes, so any exception before the response code is
        // stored yields -1.
        var responseCode = -1
        try {
            val url = URL(uploadUrl)
            val httpURLConnection = url.openConnection() as HttpURLConnection
            //打开写入开关
            httpURLConnection.doOutput = true
            //写入格式
            httpURLConnection.setRequestProperty("Content-type", "audio/wav")
            //以PUT方式进行写入
            httpURLConnection.requestMethod = "PUT"
            var len: Int
            val bytes = ByteArray(1024)
            httpURLConnection.outputStream.use {
                // filePath is parsed as a URI, not a file system path. If the resolver returns
                // null, nothing is written and the body is sent empty.
                BaseApp.INSTANCE.contentResolver.openInputStream(Uri.parse(filePath))?.use { inputStream ->
                    len = inputStream.read(bytes)
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while (len != -1) {
                        it.write(bytes, 0, len)
                        len = inputStream.read(bytes)
                    }
                }
            }
            // Reading responseCode here sends the request and waits for the reply; the later read
            // gets the same code.
            OLabLogger.warn(
                "UploadRingToneUtils",
                "uploadForm code = ${httpURLConnection.responseCode}, message = ${httpURLConnection.responseMessage}"
            )
            responseCode = httpURLConnection.responseCode
            httpURLConnection.disconnect()
        } catch (e: Throwable) {
            OLabLogger.error("UploadRingToneUtils", "uploadFile onFailure = $e")
        }
        return responseCode
    }

    fun downloadRing(
        url: String,
        path: String?,
        fileName: String,
        downloadDialogCallback: ((Float) -> Unit)?
    ): Int {
        OLabLogger.warn("UploadRingToneUtils", "url = $url")
        try {
            val urlObject = URL(url)
            val httpURLConnection = urlObject.openConnection() as HttpURLConnection
            // The 12-second limits cover both connecting and each read.
            httpURLConnection.connectTimeout = 12000
            httpURLConnection.readTimeout = 12000
            httpURLConnection.doInput = true
            httpURLConnection.requestMethod = "GET"
            val bytes = ByteArray(1024)
            var length: Int
            var total: Long = 0
            BufferedInputStream(httpURLConnection.inputStream).use { inputStream ->
                BufferedOutputStream(FileOutputStream(File(path + File.separator + fileName))).use { output ->
                    while (inputStream.read(bytes).also { length = it } != -1) {
                        total += length.toLong()
                        // progress in percent of the announced content length
                        downloadDialogCallback?.invoke((total * 100 / httpURLConnection.contentLength).toFloat())
                        output.write(bytes, 0, length)
                    }
                }
            }
            // Returned only after the file is fully written and both streams are closed.
            return httpURLConnection.responseCode
        } catch (t: Throwable) {
            OLabLogger.warn("UploadRingToneUtils", "downLoadRing error = $t")
        }
        return -1
    }
}
