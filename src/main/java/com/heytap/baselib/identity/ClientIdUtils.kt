/*
 * Resolves an identifier for the device, preferring hardware IDs and otherwise using a generated,
 * persisted client ID. getClientId tries, in order, a vendor telephony class reached by
 * reflection, the privileged IMEI, the IMEI or MEID, and the legacy telephony device ID. Below
 * Android Q, an empty or placeholder result falls through to loadOrCreateClientId. That method
 * reads a stored ID from memory, an encoded file under a hidden external-storage directory, a
 * legacy JSON file, or shared preferences, and generates and saves a new one when none is found.
 * prefs is created in loadOrCreateClientId before readStoredClientId or saveClientId reads it.
 */
package com.heytap.baselib.identity

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

object ClientIdUtils {
    private val TAG = ClientIdUtils::class.java.simpleName
    private val mcsDirPath: String = Environment.getExternalStorageDirectory().path + File.separator + ".mcs"
    private val msgFilePath: String = mcsDirPath + File.separator + "mcs_msg.ini"
    private val idFilePath: String = mcsDirPath + File.separator + "e3c9997fed83a974.ini"

    /**
     * Starts as the empty string, so the first getClientId call sees it as empty and resolves an
     * ID.
     */
    private var cachedDeviceId: String? = ""

    private var prefs: SharedPreferences? = null
    private var cachedClientId: String? = null

    private fun readStoredClientId(): String? {
        // A cached generated ID wins over anything on disk, including an empty value that
        // saveClientId cached.
        if (!isNullOrEmpty(cachedClientId)) {
            return cachedClientId
        }
        var clientId: String? = null
        try {
            clientId = FileCipher.readEncryptedFile(File(idFilePath))
            // Fall back to the legacy JSON file on external storage
            if (isNullOrEmpty(clientId) && isExternalStorageMounted()) {
                val legacyContent = FileCipher.readTextFile(msgFilePath, "utf-8")
                if (!isNullOrEmpty(legacyContent)) {
                    // Content that is not a JSON object parses to null, and jsonOptString then
                    // yields "", which callers treat as empty.
                    val json = parseJsonObject(legacyContent, null)
                    clientId = jsonOptString(json, "clientId")
                }
            }
        } catch (e: Exception) {
            // Shared preferences are consulted only when a file read throws, for example when the
            // encrypted file is not valid Base64.
            clientId = prefs?.getString("clientId", clientId)
        }
        return clientId
    }

    private fun saveClientId(clientId: String?) {
        try {
            synchronized(this) {
                // The cache is updated before the emptiness check, so even an empty ID is cached.
                cachedClientId = clientId
                if (isNullOrEmpty(clientId)) {
                    return
                }
                // Preferences are written first, so the ID is kept even when external storage is
                // unavailable and the file write is skipped.
                prefs?.edit()?.putString("clientId", clientId)?.apply()
                if (!isExternalStorageMounted()) {
                    return
                }
                val idBytes = clientId!!.toByteArray()
                FileCipher.writeEncryptedFile(idBytes, File(idFilePath))
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    private fun randomDigits(): String {
        // The hash's absolute value has at most 10 digits. If it stays negative, the leading '-'
        // is later turned into '0' by sanitizeId.
        var hash = Math.abs(UUID.randomUUID().toString().hashCode()).toString()
        while (hash.length < 9) {
            hash += "0"
        }
        return hash.substring(0, 9)
    }

    /**
     * Formatted once per process on first use, so every ID generated in that process shares the
     * same date.
     */
    private val timeStampLazy = lazy { SimpleDateFormat("yyMMddHHmmssSSS").format(Date()) }

    private fun getTimeStamp(): String = timeStampLazy.value

    private val telephonyManagerClassName = decodeBase64("YW5kcm9pZC50ZWxlcGhvbnkuQ29sb3JPU1RlbGVwaG9ueU1hbmFnZXI=")
    private val imeiMethodName = decodeBase64("Y29sb3JHZXRJbWVp")

    private fun isExternalStorageMounted(): Boolean {
        return try {
            val state = Environment.getExternalStorageState()
            state != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        } catch (e: Exception) {
            false
        }
    }

    fun getClientId(context: Context?): String? {
        if (context == null) {
            throw IllegalArgumentException("context is null..")
        }
        // This is double-checked locking on the class object: the unlocked check skips the lock
        // once an ID is cached, and the inner check stops a second thread from resolving again.
        if (isNullOrEmpty(cachedDeviceId)) {
            synchronized(ClientIdUtils::class.java) {
                if (isNullOrEmpty(cachedDeviceId)) {
                    val appCtx = context.applicationContext
                    cachedDeviceId = getDeviceIdBySdk(appCtx)
                    // This parses as (usable && not placeholder) || Q-or-later. On Q and later the
                    // hardware lookup result is returned as is, even if empty, and no generated ID
                    // is used.
                    if (!isNullOrEmpty(cachedDeviceId) && !isUnknownValue(cachedDeviceId) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return cachedDeviceId
                    }
                    // The generated ID replaces the unusable hardware value in the cache, so later
                    // calls return it without locking.
                    cachedDeviceId = loadOrCreateClientId(appCtx)
                }
            }
        }
        // A null cache is reported as the empty string.
        return cachedDeviceId ?: ""
    }

    private fun getDeviceIdBySdk(context: Context): String? {
        return try {
            // Each fallback runs only while the previous source returned null. An empty string
            // from a source ends the chain.
            var deviceId = getColorOsImei(context)
            if (deviceId == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deviceId = getPrivilegedImei(context)
                    (deviceId ?: getImeiOrMeid(context)).let { deviceId = it }
                    (deviceId ?: getDeviceIdFromTelephony(context)).let { deviceId = it }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = getImeiOrMeid(context)
                    (deviceId ?: getDeviceIdFromTelephony(context)).let { deviceId = it }
                } else {
                    deviceId = getDeviceIdFromTelephony(context)
                }
            }
            deviceId
        } catch (e: Exception) {
            null
        }
    }

    private fun getColorOsImei(context: Context): String? {
        return try {
            val managerClass = Class.forName(telephonyManagerClassName)
            val getDefault = managerClass.getMethod("getDefault", Context::class.java)
            val getImei = managerClass.getMethod(imeiMethodName, Int::class.javaPrimitiveType)
            // Loads the class whose name is decoded from a Base64 constant, calls its
            // getDefault(Context) factory, then invokes the decoded method name with slot 0. Any
            // reflective failure gives null.
            getImei.invoke(getDefault.invoke(managerClass, context), 0) as String
        } catch (e: Exception) {
            null
        }
    }

    private fun getDeviceIdFromTelephony(context: Context): String? {
        return try {
            // Without READ_PHONE_STATE, this returns null instead of letting the telephony call
            // throw.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                tm.deviceId
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getImeiOrMeid(context: Context): String? {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val imei = try {
                tm.getImei(0)
            } catch (e: Exception) {
                null
            }
            // When the IMEI for slot 0 is null or empty, the MEID for the same slot is used.
            if (TextUtils.isEmpty(imei)) {
                tm.getMeid(0)
            } else {
                imei
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getPrivilegedImei(context: Context): String? {
        return try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val imei = try {
                    tm.getImei(0)
                } catch (e: Exception) {
                    null
                }
                if (TextUtils.isEmpty(imei)) {
                    tm.getMeid(0)
                } else {
                    imei
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun loadOrCreateClientId(context: Context): String? {
        if (prefs == null) {
            // Created lazily on first use; the file is private to the app.
            prefs = context.getSharedPreferences("e3c9997fed83a974", Context.MODE_PRIVATE)
        }
        // A stored ID counts as missing when it is empty, whitespace-only, or one of the
        // placeholders "unknown", "null" or "0".
        var clientId = readStoredClientId()
        if (isNullOrEmpty(clientId) || isUnknownValue(clientId)) {
            clientId = generateClientId()
            saveClientId(clientId)
        }
        return clientId
    }

    private fun generateClientId(): String {
        val sb = StringBuilder()
        // The first 6 characters of the yyMMddHHmmssSSS stamp are yyMMdd. Adding 9 digits gives 15
        // characters, and sanitizeId then prefixes "G0", for 17 in total.
        val timeStamp = getTimeStamp().substring(0, 6)
        sb.append(timeStamp)
        sb.append(randomDigits())

        var id = sb.toString()
        if (id.length < 15) {
            val padding = "123456789012345"
            id = (id + padding).substring(0, 15)
        }
        return sanitizeId(id)
    }

    private fun jsonOptString(source: JSONObject?, name: String): String {
        val result = jsonOpt(source, name, "")
        return result?.toString() ?: ""
    }

    private fun jsonOpt(source: JSONObject?, name: String, fallback: Any?): Any? {
        return try {
            // A missing key and an explicit JSON null both return the fallback.
            if (source != null && !source.isNull(name)) {
                source.get(name)
            } else {
                fallback
            }
        } catch (e: Exception) {
            fallback
        }
    }

    private fun parseJsonObject(json: String?, fallback: JSONObject?): JSONObject? {
        val value = parseJsonValue(json, fallback)
        // Valid JSON that is not an object, such as an array or a number, also yields the
        // fallback.
        return if (value is JSONObject) value else fallback
    }

    private fun parseJsonValue(json: String?, fallback: Any?): Any? {
        if (isNullOrEmpty(json)) {
            return fallback
        }
        return try {
            // Only the first JSON value is read, so text after it is ignored.
            JSONTokener(json).nextValue()
        } catch (e: JSONException) {
            fallback
        }
    }

    private fun decodeBase64(encoded: String): String {
        return String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
    }

    // Replaces every non-alphanumeric byte with '0' and adds the "G0" prefix
    private fun sanitizeId(id: String): String {
        if (isNullOrEmpty(id)) {
            return id
        }
        val chars = id.toByteArray()
        for (i in chars.indices) {
            if (!isAlphanumeric(chars[i])) {
                chars[i] = 48
            }
        }
        return "G0" + String(chars)
    }

    private fun isUnknownValue(value: String?): Boolean {
        // Callers check isNullOrEmpty first, so the value is non-null here.
        val text = value!!
        return text.equals("unknown", ignoreCase = true) ||
                text.equals("null", ignoreCase = true) ||
                text.equals("0", ignoreCase = true)
    }

    private fun isNullOrEmpty(data: String?): Boolean {
        if (data != null) {
            // A string made only of spaces or control characters, and the empty string, both count
            // as empty.
            return data.all { it.code <= 32 }
        }
        return true
    }

    private fun isAlphanumeric(char: Byte): Boolean {
        // These are the ASCII ranges for digits, lowercase and uppercase letters. Bytes above 127
        // are negative as Byte, so each byte of a multi-byte UTF-8 character fails the test.
        return (char in 48..57) || (char in 97..122) || (char in 65..90)
    }
}
