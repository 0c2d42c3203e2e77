/*
 * Turns a downloaded config source into an unpacked plugin directory and its verified manifest.
 * Both call() and submitTask lead to loadPluginManifest. It copies the temp download into a gz
 * file, unpacks it into the plugin directory, reads and checks TapManifest, and marks the
 * directory ready only when plugins are listed. The config id and version, read once from the
 * SourceDownResult, name both paths. A per-instance extracting flag is set when an unpack starts
 * and cleared in markFileReady, and progress and errors go to the optional TaskStat.
 */
package com.oplus.nearx.cloudconfig.download

import com.heytap.nearx.cloudconfig.bean.ConfigData as CloudConfig
import com.heytap.nearx.cloudconfig.bean.TapManifest as PluginManifest
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.oplus.nearx.cloudconfig.checkupdate.toBuffer
import com.oplus.nearx.cloudconfig.checkupdate.toSink
import com.oplus.nearx.cloudconfig.checkupdate.toSource
import com.oplus.nearx.cloudconfig.util.md5
import com.oplus.nearx.cloudconfig.util.unGzFile
import com.oplus.threadpool.TaskCallback
import com.oplus.threadpool.TaskResult
import com.oplus.threadpool.ThreadPoolManager
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CloudPluginFileTask(private val dirConfig: DirConfig, private val sourceData: SourceDownResult, private val statusListener: TaskStat?) : Callable<PluginManifest> {

    private val TAG = "PluginFileHandlerCloudTask"

    /**
     * Resolved once on first use; a null config makes both paths fall back to version -1.
     */
    private val configLazy: Lazy<CloudConfig?> = lazy {
        sourceData.updateConfig
    }

    private fun getPluginTempPath(): String {
        // With configId "abc" and version 5 this asks for filePath("abc_plugin_temp", 5, 2); with
        // a null config the template yields "null_plugin_temp" and version -1.
        return dirConfig.filePath("${getConfig()?.configId}_plugin_temp", getConfig()?.configVersion
                ?: -1, 2)
    }

    private fun getPluginDirPath(): String {
        // Unlike the temp path, a missing configId becomes an empty string here.
        return dirConfig.filePath(getConfig()?.configId ?: "", getConfig()?.configVersion ?: -1, 3)
    }

    private fun getConfig(): CloudConfig? {
        return configLazy.value
    }

    @Throws(IOException::class)
    override fun call(): PluginManifest? {
        return loadPluginManifest()
    }

    /**
     * Runs this task on the shared pool with a 30-second limit. The callback fires in every result
     * branch, so the caller is always told when the task ends, but the manifest itself is not
     * passed to it.
     */
    fun submitTask(callback: () -> Unit) {
        ThreadPoolManager.getInstance()
                .submit(this, object : TaskCallback<PluginManifest> {
                    override fun onResult(taskResult: TaskResult?, result: PluginManifest?, thread: Thread?, error: Throwable?) {
                        when (taskResult) {
                            TaskResult.SUCCESS -> {
                                dirConfig.log("线程池执行任务成功,线程 : ${thread?.name}", TAG, error)
                                callback.invoke()
                            }
                            TaskResult.FAIL -> {
                                dirConfig.log("线程池执行任务失败,线程 : ${thread?.name}", TAG, error)
                                callback.invoke()
                            }
                            else -> {
                                dirConfig.log("线程池执行任务异常,线程 : ${thread?.name}", TAG, error)
                                callback.invoke()
                            }
                        }
                    }
                }, false, 30L, TimeUnit.SECONDS)
    }

    @Throws(IOException::class)
    fun loadPluginManifest(): PluginManifest {
        // The order matters: unpack first, then read and verify, then mark ready. A manifest with
        // no plugins, including one emptied by a failed check, skips markFileReady and leaves the
        // extracting flag as it was.
        val targetFile = unpackConfigFile(sourceData)
        val manifest = loadManifest(targetFile)
        if (manifest.plugins.isNotEmpty()) {
            markFileReady(targetFile)
        }
        return manifest
    }

    private fun unpackConfigFile(source: SourceDownResult): File {
        // 解压文件
        val gzFile = File(getPluginTempPath())
        val targetFile = File(getPluginDirPath())
        // The directory is created even when the data is invalid, so loadManifest can still read
        // earlier contents.
        if (!targetFile.exists()) {
            targetFile.mkdirs()
        }
        // With invalid data nothing is copied or unpacked, and whatever is already in the plugin
        // directory is used.
        if (source.isDataValid) {
            statusListener?.reportStep(2)
            // compareAndSet fails only when a previous unpack left the flag true. If the gz file
            // also still exists, this run backs off. If the flag is set but no gz file exists, it
            // falls through and unpacks anyway.
            if (!extracting.compareAndSet(false, true) && gzFile.exists()) {
                // 已在处理中，删除临时文件并返回
                val tempFile = File(source.tempConfigFile ?: "")
                if (tempFile.exists()) {
                    tempFile.delete()
                }
                // The gz file is not a directory, so loadManifest returns an empty manifest for
                // this run.
                return gzFile
            }
            try {
                // Copies the downloaded temp file into gzFile, then deletes the temp file before
                // unpacking.
                val sink = gzFile.toSink().toBuffer()
                val tempSource = File(source.tempConfigFile ?: "").toSource().toBuffer()
                sink.writeAll(tempSource)
                sink.flush()
                sink.close()
                tempSource.close()
                File(source.tempConfigFile ?: "").delete()

                // 进行解压操作
                if (gzFile.unGzFile(targetFile, statusListener)) {
                    //解压成功后删除临时文件
                    gzFile.delete()
                }

            } catch (e: Exception) {
                // Any copy or unpack failure is only recorded; the plugin directory is still
                // returned and then verified.
                statusListener?.recordError(e)
            }
        }
        return targetFile
    }

    private fun markFileReady(targetFile: File) {
        // The flag is cleared only when the directory exists; step 4 also carries the absolute
        // path when it is readable.
        if (targetFile.exists()) {
            statusListener?.reportStep(3)
            //文件解压完成
            //设置为可写模式,然后给用户提示
            try {
                targetFile.setWritable(true)
                // 设置状态
                extracting.set(false)
                if (targetFile.canRead()) {
                    statusListener?.reportStep(4, targetFile.absolutePath)
                }
            } catch (error: SQLException) {
                statusListener?.recordError(error)
            }
        }
    }

    // 加载插件清单文件
    @Throws(IOException::class)
    private fun loadManifest(targetFile: File): PluginManifest {
        // Holds the md5 of every plugin listed in the manifest, checked later against the files on
        // disk.
        val fileMD5List = CopyOnWriteArrayList<String>()
        var manifest: PluginManifest? = null
        // A non-directory, such as the gz file returned while busy, yields an empty manifest.
        if (targetFile.exists() && targetFile.isDirectory) {
            val fileList = targetFile.listFiles(ManifestFileFilter.MANIFEST_FILTER)
            // A directory can hold at most one entry with this exact name, so firstOrNull picks
            // that one.
            val manifestFile = fileList?.firstOrNull()
            if (manifestFile != null && manifestFile.canRead()) {
                val pluginInfoBytes = manifestFile.readBytes()
                // An empty file decodes to nothing and falls back to a default manifest on the
                // next line.
                manifest = if (pluginInfoBytes.isNotEmpty()) PluginManifest.ADAPTER.decode(pluginInfoBytes) else null
            }
            manifest = manifest ?: PluginManifest()

            // 1.判断是否有TapManifest文件
            if (!manifest.plugins.isNullOrEmpty()) {
                // 2.判断whitefilelist是否有文件MD5为空的
                for (t in manifest.plugins) {
                    // A single plugin without an md5 rejects the whole manifest.
                    if (!t.md5.isNullOrEmpty()) {
                        fileMD5List.add(t.md5 ?: "")
                    } else {
                        statusListener?.recordError(RuntimeException("TapManifest中" + t.pluginName + "插件文件MD5值为空...请检查TapManifest文件!"))
                        return PluginManifest()
                    }
                }
            } else {
                // No plugins means an empty result, so the caller will not mark the directory
                // ready.
                return PluginManifest()
            }

            // 3.TapManifest是否有md5值和文件相匹配,防止有人恶意替换文件
            targetFile.listFiles()?.filter {
                // Every entry except the manifest must hash to one of the listed values; the first
                // mismatch reports step -6 and returns an empty manifest.
                it.name != "TapManifest"
            }?.forEachIndexed { _, pluginFile ->
                val fileMd5 = pluginFile.md5()
                if (!fileMD5List.contains(fileMd5)) {
                    statusListener?.reportStep(-6)
                    statusListener?.recordError(RuntimeException("${pluginFile.name}文件MD5值校验失败，" + pluginFile.name + " MD5：" + fileMd5 + " PluginInfo MD5：" + fileMD5List + " ...请检查插件文件！"))
                    return PluginManifest()
                }
            }
        } else {
            return PluginManifest()
        }
        return manifest
    }

    /**
     * Per-instance flag that is shared between unpackConfigFile and markFileReady.
     */
    private val extracting = AtomicBoolean(false)

    private class ManifestFileFilter : FileFilter {
        override fun accept(file: File?): Boolean {
            // Matches only the exact name, and a null file never matches.
            return file?.name == "TapManifest"
        }

        companion object {
            val MANIFEST_FILTER = ManifestFileFilter()
        }
    }
}
