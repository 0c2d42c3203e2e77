/*
 * Produces SHA-256 hex digests and signs a string by hashing it with a random salt appended. The
 * salt is drawn once, when the object is first used, and kept for the life of the process; a
 * hashing failure gives an empty string.
 */
package com.heytap.lab.utils.crypto

import com.heytap.lab.utils.OLabLogger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom

object SignUtil {
    val key: String = generateSalt()

    /**
     * 创建混淆用的随机数
     */
    private fun generateSalt(): String {
        val random = SecureRandom.getInstance("SHA1PRNG")
        val seed = random.generateSeed(20)
        random.nextBytes(seed)
        random.setSeed(seed)
        return random.nextLong().toString()
    }

    /**
     * @param str 待摘要内容
     * @return SHA-256 摘要的十六进制字符串，失败时为空串
     */
    fun sha256(str: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(str.toByteArray(Charset.forName("UTF-8")))
            toHex(digest.digest())
        } catch (ex: Exception) {
            OLabLogger.logException("SignUtil", ex)
            ""
        }
    }

    /**
     * @param json 欲签名的内容
     * @return 加上随机数后的 SHA-256 签名
     */
    fun sign(json: String): String {
        return sha256(json + key)
    }

    private fun toHex(bytes: ByteArray?): String {
        val builder = StringBuilder("")
        if (bytes != null && bytes.isNotEmpty()) {
            for (b in bytes) {
                // Masking with 0xff maps a signed byte to 0..255, e.g. -1 becomes 255, "ff".
                val value: Int = b.toInt() and 0xff
                val hexStr: String = Integer.toHexString(value)
                // Pads one-digit hex so every byte gives two characters: 10 gives "0a", which
                // makes 64 characters for a SHA-256 digest.
                if (hexStr.length < 2) {
                    builder.append(0)
                }
                builder.append(hexStr)
            }
            return builder.toString()
        }
        return ""
    }
}
