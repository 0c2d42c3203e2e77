/*
 * Reads a config package from an input stream, verifies its signature and stores its payload as a
 * temp file when it is newer than the local copy. call runs loadSource, which wraps the
 * ConfigTrace returned by parseConfig in a SourceDownResult. A null trace comes from a skipped,
 * not newer, badly signed or unreadable package and becomes a failed result with an empty path.
 * Traces are created through newTrace, which receives the config name. execute runs the same work
 * on ThreadPoolManager and always hands a result to the callback.
 */
package com.oplus.nearx.cloudconfig.download

import com.heytap.nearx.cloudconfig.bean.ConfigData as CloudConfig
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.oplus.nearx.cloudconfig.area.AreaLogger
import com.oplus.nearx.cloudconfig.checkupdate.toBuffer
import com.oplus.nearx.cloudconfig.checkupdate.toSink
import com.oplus.nearx.cloudconfig.checkupdate.toSource
import com.oplus.threadpool.TaskCallback
import com.oplus.threadpool.TaskResult
import com.oplus.threadpool.ThreadPoolManager
import com.oplus.signature.verify.SignatureUtil.VerificationUtil
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Description :
 * 1.读取本地输入流
 * 2.解析本地配置，保存下来
 */
internal class LocalSourceCloudTask(private val dirConfig: DirConfig,
                                    private val inputStream: InputStream,
                                    private val publicKey: String,
                                    private val newTrace:(String) -> ConfigTrace) : Callable<SourceDownResult> {


    override fun call(): SourceDownResult {
        return loadSource()
    }

    /**
     * 在线程池中执行任务，结束后回调结果
     */
    internal fun execute(callback: (sourceDownResult: SourceDownResult) -> Unit) {
        // On failure or any other outcome, a missing result is replaced by an empty
        // SourceDownResult.
        ThreadPoolManager.getInstance().submit(this, object : TaskCallback<SourceDownResult> {

            override
            fun onResult(taskResult: TaskResult?,  data: SourceDownResult?, thread: Thread?, throwable: Throwable?) {
                when (taskResult) {
                    TaskResult.SUCCESS -> {
                        dirConfig.log("线程池执行任务成功,线程 : ${thread?.name}", TAG, throwable)
                        callback(data!!)
                    }
                    TaskResult.FAIL -> {
                        dirConfig.log("线程池执行任务失败,线程 : ${thread?.name}", TAG, throwable)
                        callback(data ?: SourceDownResult())
                    }
                    else -> {
                        dirConfig.log("线程池执行任务异常,线程 : ${thread?.name}", TAG, throwable)
                        callback(data ?: SourceDownResult())
                    }
                }
            }
        }, false, 60, TimeUnit.SECONDS)
    }

    /**
     * Set by parseConfig from the package header, so it holds the name of the last parsed package.
     */
    private var configName = ""

    private fun parseConfig(source: InputStream): ConfigTrace? {
        try {
            // The header is read in order: two skipped shorts, a total-length int, a name-length
            // short, the name bytes, a version int, one type byte and the signature bytes; all
            // remaining bytes are the payload.
            val newMergeSource = source.toSource().toBuffer()

            //跳过2个short共4个byte
            newMergeSource.readShort()
            newMergeSource.readShort()
            val allLength = newMergeSource.readInt()
            val name = newMergeSource.readShort()
            val nameByte = newMergeSource.readByteArray(name.toLong())
            val version = newMergeSource.readInt()
            val forceUpdate = newMergeSource.readByte().toInt()
            // Signature length is what remains of allLength after the name-length short, the name,
            // the version and the type byte; for example, allLength 100 with a 10-byte name gives
            // 100-2-10-4-1 = 83 signature bytes.
            val signByte = newMergeSource.readByteArray((allLength - 2 - name - 4 - 1).toLong())
            //file
            val dasi = newMergeSource.readByteArray()
            newMergeSource.close()

            //配置文件名
            configName = String(nameByte)

            //该版本无需处理
            if (dirConfig.shouldSkipConfig(configName, version)) {
                return null
            }

            val oldVersion = dirConfig.getLocalVersion(configName)

            // The old path is built with the new package's type byte, so an existing file only
            // counts if it was stored under that same type.
            val oldSbPath = dirConfig.filePath(configName,
                    oldVersion, forceUpdate)

            //本地已有文件版本不低于当前文件版本，记录老文件信息后返回
            if (oldVersion >= version && File(oldSbPath).exists()) {

                // The trace for the kept local copy is filled in, but null is still returned, so
                // loadSource reports failure and no new file is produced.
                newTrace.invoke(configName).apply {
                    configType = forceUpdate
                    configVersion = oldVersion
                    configPath = oldSbPath
                }
                return null
            }

            // Packages stopped by the version checks are never verified; a failed verification
            // returns null before anything is written.
            if (!VerificationUtil.verify(dasi, signByte, publicKey)) {
                return null
            }
            // The verified payload goes to a temp_config path for this name and version, not to
            // the final config path.
            val copyPath = dirConfig.filePath(configName, version,
                    filePath = "temp_config")

            (File(copyPath).toSink().toBuffer()).let {
                it.write(dasi)
                it.flush()
                it.close()
            }
            //新文件
            return newTrace.invoke(configName).apply {
                configType = forceUpdate
                configVersion = version
                configPath = copyPath
                // The new version is saved only after the temp file has been written, so an
                // earlier exception leaves the stored version unchanged.
                dirConfig.saveVersion(configId, version)
            }
        } catch (e: Exception) {
            // Any failure while reading, verifying or writing is logged and ends in null, and the
            // finally block closes the stream in every case.
            AreaLogger.error("CloudConfig", "异常信息:  ${e.message}")
        } finally {
            source.close()
        }

        return null
    }

    internal fun loadSource(): SourceDownResult {
        // A null trace becomes a failed result with an empty path and no config data.
        val config = parseConfig(inputStream) ?: return SourceDownResult(false, "", null)
        // On success the path points at the temp file, and the config data repeats the trace's id,
        // type and version.
        return SourceDownResult(true, config.configPath, CloudConfig(config.configId, config.configType, config.configVersion))
    }

    private val TAG = "LocalSourceCloudTask"
}
