/*
 * Builds TapManifest entries for the module directory at the trace's configPath. queryEntities
 * first asks addStatusManifest for an entry based on configTrace.currStep and returns that entry
 * alone if there is one. Otherwise it decodes the directory's TapManifest file and fills each
 * plugin's path from the files beside it. trace and setFileListener keep moduleDir current and
 * report (configId, moduleDir) to the listener.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.bean.isInProgressState
import com.heytap.nearx.cloudconfig.bean.isUnmatchedState
import java.io.File

class ConfigManifestStore(private val configTrace: ConfigTrace) : ConfigTraceReporter<TapManifest> {
    private val configId = configTrace.configId
    private var moduleDir: File = File(configTrace.configPath)

    private var fileListener: ((String, File) -> Unit)? = null
    fun setFileListener(fileListener: (String, File) -> Unit) {
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            if (isUnmatchedState(configTrace.state) || isInProgressState(configTrace.state)) {
                notifyListener()
            }
        }
    }

    private fun notifyListener() {
        fileListener?.invoke(configId, moduleDir)
    }

    override fun trace(configId: String, configVersion: Int, moduleName: String) {
        val dir = File(configTrace.configPath)
        // trace only updates and notifies when the directory exists; if it is missing, moduleDir
        // stays as it was.
        if (configTrace.configId == configId && dir.exists()) {
            moduleDir = dir
            notifyListener()
        }
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<TapManifest> {
        val result: ArrayList<TapManifest> = java.util.ArrayList()
        val pluginFiles: MutableMap<String, String> = mutableMapOf()
        val plugins = java.util.ArrayList<PluginInfo>()
        addStatusManifest(result)
        // A recognised currStep skips the directory scan entirely.
        if (result.isNotEmpty()) return result
        if (moduleDir.exists() && moduleDir.isDirectory) {
            val files = moduleDir.listFiles()
            files?.forEach {
                // Names in a directory are unique, so at most one manifest is decoded. Every other
                // entry goes into a name-to-absolute-path map used to look up plugins.
                if (it.name == "TapManifest") {
                    val byteArray = it.readBytes()
                    if (it.canRead() && byteArray.isNotEmpty()) {
                        result.add(TapManifest.ADAPTER.decode(byteArray))
                    }
                } else {
                    pluginFiles[it.name] = it.absolutePath
                }
            }
            // If no readable, non-empty manifest is found, the result is one default TapManifest,
            // not an empty list.
            if (result.isEmpty()) return listOf(TapManifest())
            result[0].plugins.forEach {
                // Matching is by substring, so plugin "foo" matches a file named "foo_v2.apk".
                // When several files match, the first in map order wins. A plugin with no match is
                // left out of the result.
                val files = pluginFiles.filterKeys { key -> key.contains(it.pluginName!!) }.values.firstOrNull() ?: return@forEach
                plugins.add(it.copy(pluginName = it.pluginName, md5 = it.md5, size = it.size, path = files))
            }
            // The first manifest is replaced by a copy that carries only the matched plugins, with
            // true and 0 in its last two fields.
            result[0] = result[0].copy(result[0].configId, result[0].configVersion, plugins, result[0].extraInfo, true, 0)
            return result
        }
        return listOf(TapManifest())
    }

    // 按当前步骤返回状态清单
    private fun addStatusManifest(manifests: MutableList<TapManifest>) {
        // Only steps -1, -2, -3 and -8 add an entry. Any other step adds nothing, so queryEntities
        // goes on to read the directory.
        when (configTrace.currStep) {
            -1 -> manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            -2 -> manifests.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            -3 -> manifests.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            -8 -> manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
        }
    }


}
