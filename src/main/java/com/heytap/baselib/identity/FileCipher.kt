package com.heytap.baselib.identity

import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

object FileCipher {
    @JvmStatic
    @Throws(IOException::class)
    fun readTextFile(filePath: String, charsetName: String): String? {
        val file = File(filePath)
        // Missing path or a directory yields null.
        return if (file.exists() && file.isFile) {
            file.readText(Charset.forName(charsetName))
        } else {
            null
        }
    }

    // Base64-encodes the data, XORs the first half of the bytes with their index and writes it to the file
    @JvmStatic
    @Throws(IOException::class)
    fun writeEncryptedFile(data: ByteArray, file: File): Boolean {
        if (!file.exists()) {
            file.createNewFile()
        }
        var out: FileOutputStream? = null
        return try {
            val encoded = Base64.encode(data, Base64.DEFAULT)
            // Only indexes below half are changed, and toByte keeps the low 8 bits of i. XOR with
            // the same index is its own inverse, which readEncryptedFile relies on.
            val half = encoded.size / 2
            for (i in 0 until half) {
                encoded[i] = (encoded[i].toInt() xor i).toByte()
            }
            out = FileOutputStream(file)
            out.write(encoded)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                out?.flush()
                out?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readEncryptedFile(file: File): String? {
        return if (file.exists() && file.isFile) {
            // The raw bytes are read back, so the byte length, and therefore half, matches what was
            // written. Content that is not valid Base64 makes decode throw.
            val encoded = file.readBytes()
            val half = encoded.size / 2
            for (i in 0 until half) {
                encoded[i] = (encoded[i].toInt() xor i).toByte()
            }
            val decoded = Base64.decode(encoded, Base64.DEFAULT)
            String(decoded, Charsets.UTF_8)
        } else {
            null
        }
    }

}
