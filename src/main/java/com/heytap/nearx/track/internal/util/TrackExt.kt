/*
 * Shared helpers for the tracking code: dispatching work between the main thread and
 * GlobalConfig's executor, gzip compression, Base64 decoding, AES encryption, MD5 hex digests, and
 * checks for network permission and user unlock state. The only file-level state is mainHandler,
 * trackLogger and the lastLogTime log throttle. Most helpers catch their own exceptions and return
 * an empty string or array, or null, instead of throwing.
 */
package com.heytap.nearx.track.internal.util

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.util.Base64
import android.util.Log
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.device.TrackLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

val mainHandler = Handler(Looper.getMainLooper())
/**
 * Read from GlobalConfig.logger once, when this file's top-level properties are initialized.
 */
val trackLogger: TrackLogger = GlobalConfig.logger

///////////////////////////////////////////////////////////////////////////
// 线程池任务执行回调
///////////////////////////////////////////////////////////////////////////
/**
 * 额外开启线程进行任务处理
 *
 * @param runnable 执行代码
 */
fun execute(runnable: () -> Unit) {
    GlobalConfig.getExecutor().execute(runnable)
}

fun executeRunnable(runnable: Runnable) {
    GlobalConfig.getExecutor().execute(runnable)
}

fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
/**
 * 切换线程执行任务
 *
 * @param runOnMainThread 是否要在主线程执行任务
 * @param runnable 执行代码
 */
fun runOnThread(runOnMainThread: Boolean, runnable: () -> Unit) {
    // Four cases: the runnable runs inline when the current thread already matches the request,
    // and is otherwise posted to the main looper or handed to the executor, so in those cases it
    // runs later, not before this call returns.
    if (runOnMainThread) {//在主线程执行
        if (isMainThread()) {//当前是主线程，直接执行
            runnable()
        } else {//当期不是主线程，抛到主线程执行
            mainHandler.post(runnable)
        }
    } else {//可以在子线程执行
        if (isMainThread()) {//当前是主线程，抛到子线程执行
            GlobalConfig.getExecutor().execute(runnable)
        } else {//当前就是子线程，直接执行
            runnable()
        }
    }
}

fun String.printLogForAnalysis(tag: String, vararg params: Any?) {
    trackLogger.debug(tag, this, null, *params)
}


fun String.compress(): ByteArray {
    // An empty string gives an empty array, not a gzip header with an empty body.
    if (isEmpty()) return "".toByteArray()
    val gzipOutBytes = ByteArrayOutputStream()
    var gzipOut: GZIPOutputStream?
    var input: ByteArrayInputStream? = null
    try {
        // use closes the gzip stream before toByteArray below, which writes the gzip trailer. If
        // anything throws, the error is swallowed and whatever bytes were already written are
        // returned.
        gzipOut = GZIPOutputStream(gzipOutBytes)
        gzipOut.use { out ->
            input = ByteArrayInputStream(toByteArray())
            input.use { inPut ->
                val buffer = ByteArray(1024)
                var offset = -1
                while (inPut!!.read(buffer).also { offset = it } > 0) {
                    out.write(buffer, 0, offset)
                    out.flush()
                }
            }
        }
    } catch (e: Throwable) {
    }
    return gzipOutBytes.toByteArray()
}

fun String.base64Decode(): String {
    if (isEmpty()) return ""
    var result = ""
    try {
        // A malformed input throws, is logged, and yields an empty string.
        val decoded = Base64.decode(this, Base64.DEFAULT)
        result = String(decoded, StandardCharsets.UTF_8)
    } catch (e: Exception) {
        trackLogger.warn("TrackExt", e.stackMsg())
    }
    return result
}

fun ByteArray.getAES(key: String): ByteArray? {
    // An empty key or empty input gives an empty array, while an exception gives null, so callers
    // must handle both.
    if (key.isEmpty() || isEmpty()) return ByteArray(0)
    try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keyBytes = key.toByteArray()
        //算法需要一个16字节的key
        val key16 = ByteArray(16).apply {
            for (i in keyBytes.indices) {
                if (i >= 16) break
                set(i, keyBytes[i])
            }
        }
        val keySpec = SecretKeySpec(key16, "AES")
        //CBC模式需要一个向量
        val iv = IvParameterSpec(key16)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
        return cipher.doFinal(this)
    } catch (e: Exception) {
        trackLogger.warn("TrackExt", "getAES， ${e.stackMsg()}")
        return null
    }
}

fun String.md5(): String {
    if (isEmpty()) return ""
    return try {
        val md = toByteArray().md5()
        md
    } catch (e: Exception) {
        ""
    }
}

fun ByteArray.md5(): String {
    if (this.isEmpty()) {
        return ""
    }
    return try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(this)
        val messageDigest = digest.digest()
        // The result is 32 lowercase hex characters for the 16-byte MD5 digest.
        bytesToHex(messageDigest)
    } catch (e: Exception) {
        // If MD5 is unavailable, the result is the decimal hashCode of the bytes decoded with the
        // default charset.
        String(this).hashCode().toString()
    }
}

private fun bytesToHex(bytes: ByteArray): String {
    val md5sb = StringBuilder()
    var digital: Int
    for (i in bytes.indices) {
        digital = bytes[i].toInt()
        // Converts a signed byte to 0..255: -1 becomes 255, giving "ff".
        if (digital < 0) {
            digital += 256
        }
        // Pads to two digits: 10 gives "0a".
        if (digital < 16) {
            md5sb.append("0")
        }
        md5sb.append(Integer.toHexString(digital))
    }
    return md5sb.toString()
}

fun Throwable.stackMsg(): String {
    return Log.getStackTraceString(this)
}

fun JSONObject.toStringFormat(): String {
    // An empty object gives "" instead of "{}".
    if (length() == 0) return ""
    return toString()
}

private var lastLogTime = 0L

fun isNetAllowed(): Boolean {
    val debugSwitch = GlobalConfig.debugEnabled
    // The warning is logged only when the switch is off, and at most once per 20 ms.
    if (debugSwitch.not() &&
        System.currentTimeMillis() - lastLogTime > 20
    ) {
        lastLogTime = System.currentTimeMillis()
        trackLogger.warn("TrackExt", "The cta switch was closed, don't allow request net!")
    }
    return debugSwitch
}

/**
 * The network may be used: the user allows it (see [isNetAllowed]) and the device is connected.
 */
fun isNetworkAvailable(): Boolean = isNetAllowed() && AccessHelper.isNetworkAvailable(GlobalConfig.application)

fun isUserUnlocked(): Boolean {
    // On API 24 and below the user is treated as unlocked. On later versions a missing UserManager
    // also counts as unlocked.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        return true
    } else {
        val userManager = GlobalConfig.application.getSystemService(UserManager::class.java)
        return userManager == null || userManager.isUserUnlocked
    }
}
