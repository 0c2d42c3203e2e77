package com.heytap.nearx.cloudconfig.sync

import android.content.Context
import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.api.FilePathProvider
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File

/**
 * On-disk state of one product: its versions and check record (in SharedPreferences) and where
 * each config's file lives. A type-1 config is a database in the app's databases dir, types 2 and
 * 3 are a file or a directory under files/NearX_CloudConfig/. A name holds the product, config
 * code, version and type, so the files themselves tell which configs are installed.
 */
class DirConfig(
    private val context: Context,
    private val productId: String,
    dirName: String,
    conditions: String,
    private val logger: TapLogger,
    private val retryDelay: () -> Long,
    private val gatewayCheck: Boolean
) : FilePathProvider {

    private val prefix = "CloudConfig_$productId$dirName"
    private val prefs = context.getSharedPreferences(prefix, Context.MODE_PRIVATE)
    private val fileDir = File(context.filesDir, "NearX_CloudConfig/$productId$dirName").apply { mkdirs() }

    init {
        // Configs fetched for other match conditions no longer apply: their files and versions are
        // dropped, so the next check downloads them again.
        if (prefs.getString(KEY_CONDITIONS, conditions) != conditions) {
            installed().forEach { deleteFile(it.first.configType, it.second) }
            prefs.edit().clear().apply()
        }
        prefs.edit().putString(KEY_CONDITIONS, conditions).apply()
    }

    /** The product version of the last check that installed every config. */
    var maxVersion: Int = prefs.getInt(KEY_MAX_VERSION, -1)

    val localVersion: Int
        get() = maxVersion

    val currentVersion: Int
        get() = maxVersion

    /** -1 nothing to retry, 0 retry on any network, 1 retry once on Wi-Fi. */
    var retryType: Int = prefs.getInt(KEY_RETRY_TYPE, -1)

    val networkFlag: Int
        get() = retryType

    /** Whether connectivity changes start a check (the product's gateway check). */
    val isAutoUpdate: Boolean
        get() = gatewayCheck

    val updateRecord = UpdateRecord()

    fun networkUpdateType(): Int = retryType

    fun save() {
        prefs.edit().putInt(KEY_MAX_VERSION, maxVersion).putInt(KEY_RETRY_TYPE, retryType).apply()
        updateRecord.commit()
    }

    /** Saves the product version of a check that installed every config. */
    fun updateVersion(version: Int) {
        maxVersion = version
        save()
    }

    /** Saves the retry type (-1, 0 or 1, as [retryType]). */
    fun setUpdateState(type: Int) {
        retryType = type
        save()
    }

    /** Milliseconds until a config may be checked again after a failed check, 0 if it may now. */
    fun remainingInterval(configId: String): Long {
        val last = updateRecord.lastCheckTime.toLongOrNull() ?: 0L
        val remaining = last + retryDelay() - System.currentTimeMillis()
        if (remaining > 0) log("config [$configId] may be checked again in $remaining ms", "Interval")
        return remaining.coerceAtLeast(0L)
    }

    fun getLocalVersion(configId: String): Int = prefs.getInt("$KEY_VERSION$configId", -1)

    fun saveVersion(configId: String, version: Int) {
        prefs.edit().putInt("$KEY_VERSION$configId", version).apply()
    }

    /**
     * The installed configs, read from the files on disk. When one config stands in several
     * versions, the newest is kept and the others are deleted.
     */
    fun fetchConfigs(): List<ConfigData> {
        return installed().groupBy { it.first.configId }.map { (configId, versions) ->
            val newest = versions.maxByOrNull { it.first.configVersion }!!
            versions.filter { it !== newest }.forEach { deleteFile(it.first.configType, it.second) }
            saveVersion(configId, newest.first.configVersion)
            newest.first
        }
    }

    private fun installed() = (context.getDatabasePath(prefix).parentFile?.listFiles()?.toList().orEmpty() + fileDir.listFiles()?.toList().orEmpty())
        .mapNotNull { file -> parseName(file.name)?.let { it to file } }

    /** Deletes the installed files of these configs (disabled or withdrawn on the server). */
    fun deleteConfigs(items: List<UpdateConfigItem>) {
        items.forEach { item ->
            installed().filter { it.first.configId == item.configCode }.forEach { deleteConfigFile(it.first.configId, it.first.configType, it.second) }
        }
    }

    /** Once [item] is installed, deletes the files of the config's other versions. */
    fun deleteConfig(item: UpdateConfigItem) {
        installed().filter { it.first.configId == item.configCode && it.first.configVersion != item.version }
            .forEach { deleteFile(it.first.configType, it.second) }
    }

    /**
     * Where a config's data lives: by type, or a temporary file named by [filePath] when given.
     * The third parameter is the config type.
     */
    override fun filePath(configCode: String, version: Int, productId: Int, filePath: String): String {
        val name = "$prefix#$configCode#$version#${if (filePath.isEmpty()) productId.toString() else filePath}"
        return when {
            filePath.isEmpty() && productId == 1 -> context.getDatabasePath(name).apply { parentFile?.mkdirs() }.absolutePath
            else -> File(fileDir, name).absolutePath
        }
    }

    /** Deletes a config's file (or directory, or database) and forgets its version. */
    fun deleteConfigFile(configId: String, configType: Int, file: File) {
        deleteFile(configType, file)
        prefs.edit().remove("$KEY_VERSION$configId").apply()
        log("deleted config [$configId] file $file", "Clean")
    }

    private fun deleteFile(configType: Int, file: File) {
        if (configType == 1) context.deleteDatabase(file.name) else file.deleteRecursively()
    }

    private fun parseName(name: String): ConfigData? {
        val parts = name.split('#')
        if (parts.size != 4 || parts[0] != prefix) return null
        val version = parts[2].toIntOrNull() ?: return null
        val type = parts[3].toIntOrNull() ?: return null
        return ConfigData(parts[1], type, version)
    }

    /** Bytes of a resumable download written so far, under its key. */
    fun downLoadProcess(key: String): Long = get(key)?.toLongOrNull() ?: 0L

    operator fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /** A config file without a valid version is not unpacked. */
    fun shouldSkipConfig(configId: String, version: Int): Boolean = version <= 0

    fun log(message: String, tag: String = "DirConfig", throwable: Throwable? = null) {
        logger.debug(tag, message, throwable)
    }

    /** When the last check failed; saved by [commit]. */
    inner class UpdateRecord {
        var lastCheckTime: String = prefs.getString(KEY_LAST_CHECK, "0") ?: "0"

        fun commit() {
            prefs.edit().putString(KEY_LAST_CHECK, lastCheckTime).apply()
        }
    }

    private companion object {
        const val KEY_CONDITIONS = "match_conditions"
        const val KEY_MAX_VERSION = "product_max_version"
        const val KEY_RETRY_TYPE = "retry_type"
        const val KEY_LAST_CHECK = "last_check_time"
        const val KEY_VERSION = "version_"
    }
}
