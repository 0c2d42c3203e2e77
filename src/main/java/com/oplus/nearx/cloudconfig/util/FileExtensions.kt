/*
 * Computes a file's MD5 digest and unpacks a gzip-wrapped zip archive into a directory. Both read
 * the file as a stream instead of loading it whole. The unpacker reports any failure through its
 * Boolean result and the optional task listener rather than by throwing.
 */
package com.oplus.nearx.cloudconfig.util

import com.heytap.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

/** The file's MD5, in lower-case hex. */
fun File.md5(): String {
    val digest = MessageDigest.getInstance("MD5")
    inputStream().use { input ->
        val buffer = ByteArray(8192)
        while (true) {
            // read returns -1 only at end of stream, so a zero-length read just loops again, and
            // an empty file is digested as empty input.
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
    }
    // Each byte is formatted as its unsigned value padded to two digits, so a byte of -1 gives
    // "ff" and 10 gives "0a"; the 16-byte digest becomes 32 characters.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * Unpacks a plugin config (a gzipped zip of its files) into [targetDir]; false, with the error
 * recorded, when it can't.
 */
fun File.unGzFile(targetDir: File, statusListener: TaskStat?): Boolean = try {
    ZipInputStream(GZIPInputStream(inputStream())).use { zip ->
        val base = targetDir.canonicalPath
        while (true) {
            val entry = zip.nextEntry ?: break
            val target = File(targetDir, entry.name)
            val path = target.canonicalPath
            // An entry name such as "../x" resolves outside targetDir and aborts the whole unpack
            // with false; files written before it stay on disk.
            if (path != base && !path.startsWith(base + File.separator)) throw IOException("Entry outside target directory: ${entry.name}")
            if (entry.isDirectory) target.mkdirs() else {
                target.parentFile?.mkdirs()
                target.outputStream().use { zip.copyTo(it) }
            }
        }
    }
    true
} catch (e: Exception) {
    // This also catches the IOException thrown above and bad gzip or zip data; with a null
    // listener the error is only reflected in the false result.
    statusListener?.recordError(e)
    false
}
