/*
 * Encrypts a UTF-8 string with a Tink HybridEncrypt primitive built from a Base64 binary keyset
 * and returns Base64 ciphertext. Tink is registered once on first use, and a failure there is only
 * logged.
 */
package com.heytap.lab.utils.crypto

import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.config.TinkConfig
import com.google.crypto.tink.subtle.Base64
import com.heytap.lab.utils.OLabLogger
import java.io.IOException
import java.security.GeneralSecurityException

object EciesEncryptor {

    init {
        try {
            TinkConfig.register()
        } catch (error: Exception) {
            OLabLogger.warn("EciesUtil", "tink init error")
        }
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun encrypt(plainText: String, publicKeyBase64: String?): String {
        val keysetHandle = CleartextKeysetHandle.read(BinaryKeysetReader.withBytes(Base64.decode(publicKeyBase64)))
        val encrypter = keysetHandle.getPrimitive(HybridEncrypt::class.java)

        // The fixed context info is bound into the ciphertext, so decryption must supply the same
        // bytes.
        return Base64.encode(encrypter.encrypt(plainText.toByteArray(Charsets.UTF_8), "tink_ecies".toByteArray(Charsets.UTF_8)))
    }
}
