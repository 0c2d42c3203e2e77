/*
 * Extracts a downloaded payload into a plain file stored under type 2 and returns that file's
 * absolute path. call runs decompressToPath, which first runs decompressData and then checkFile,
 * whose only effect is reporting progress steps to statusListener. As in the database task, the
 * claimed flag lets a repeated run skip extraction once the output exists. execute runs the work
 * on ThreadPoolManager and invokes the callback on every outcome.
 */
package com.oplus.nearx.cloudconfig.download

import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.oplus.nearx.cloudconfig.checkupdate.toBuffer
import com.oplus.nearx.cloudconfig.checkupdate.toGzip
import com.oplus.nearx.cloudconfig.checkupdate.toSink
import com.oplus.nearx.cloudconfig.checkupdate.toSource
import com.oplus.threadpool.TaskCallback
import com.oplus.threadpool.TaskResult
import com.oplus.threadpool.ThreadPoolManager
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Description : 对下载下来文件解压
 */
internal class FileHandleCloudTask(private val dirConfig: DirConfig,
                                   private val data: SourceDownResult,
                                   private val statusListener: TaskStat?) : Callable<String> {

    /**
     * 当前类完成标志
     */
    private val claimed = AtomicBoolean(false)

    /**
     * 配置文件信息
     */
    private val configLazy by lazy { data.updateConfig }

    private val TAG = "FileHandleCloudTask"


    override fun call(): String {
        return decompressToPath()
    }

    /**
     * The type is fixed at 2 rather than taken from the update info; a missing configId or version
     * becomes "" and -1.
     */
    private fun buildFilePath(): String = dirConfig.filePath(configLazy?.configId ?: "",
            configLazy?.configVersion ?: -1, 2)

    /**
     * 在线程池中执行任务，结束后回调
     */
    internal fun execute(callback: () -> Unit) {
        // Each result branch only logs and calls callback; the extracted path is not passed on.
        ThreadPoolManager.getInstance().submit(this, object : TaskCallback<String> {
            override
            fun onResult(taskResult: TaskResult?, data: String?, thread: Thread?, throwable: Throwable?) {
                when (taskResult) {
                    TaskResult.SUCCESS -> {
                        dirConfig.log("线程池执行任务成功,线程 : ${thread?.name}", TAG, throwable)
                        callback()
                    }
                    TaskResult.FAIL -> {
                        dirConfig.log("线程池执行任务失败,线程 : ${thread?.name}", TAG, throwable)
                        callback()
                    }
                    else -> {
                        dirConfig.log("线程池执行任务异常,线程 : ${thread?.name}", TAG, throwable)
                        callback()
                    }
                }
            }
        }, false, 30, TimeUnit.SECONDS)
    }

    /**
     * Reports step 3 when the file exists and step 4 with the expected path when the file is also
     * readable; nothing is returned, so callers cannot tell the outcome from this method.
     */
    private fun checkFile(file: File) {
        if (file.exists()) {
            statusListener?.reportStep(3)
            try {
                //增加可写权限
                file.setWritable(true)
                // The claim stays set so that a later call reuses the output rather than extracting
                // again.
                claimed.set(true)
                if (file.canRead()) {
                    statusListener?.reportStep(4, buildFilePath())
                }
            } catch (e: SQLException) {
                statusListener?.recordError(e)
            }
        }
    }

    /**
     * The target File is built before the validity check, so the same path comes back whether the
     * data was invalid, already extracted, freshly written or failed to write.
     */
    private fun decompressData(cloudData: SourceDownResult): File {
        val fileConfig = File(buildFilePath())

        if (cloudData.isDataValid) {

            statusListener?.reportStep(2)
            //标记开始解压
            val compareAndSet = claimed.compareAndSet(false, true)

            /**
             * 如果已在处理且文件已存在，删除临时文件后直接返回
             */
            if (!compareAndSet && fileConfig.exists()) {

                // A taken claim plus an existing output means the work is already done, so the
                // temp file is dropped and the output is reused.
                val oldTempConfig = File(cloudData.tempConfigFile ?: "")
                if (oldTempConfig.exists()) {
                    oldTempConfig.delete()
                }
                return fileConfig
            }
            try {
                (fileConfig.toSink().toBuffer()).let { outFileSink ->
                    File(cloudData.tempConfigFile ?: "").toSource().toGzip().let {
                                // The temp source, read through toGzip, is copied whole into the
                                // output, and then both streams are closed.
                                outFileSink.writeAll(it)
                                outFileSink.flush()
                                outFileSink.close()
                                it.close()
                            }
                    // The temp file is deleted only after a complete write; a failure is recorded
                    // and the temp file is kept.
                    File(cloudData.tempConfigFile).delete()
                }
            } catch (e: Exception) {
                statusListener?.recordError(e)
            }
        }
        return fileConfig
    }

    internal fun decompressToPath(): String {
        // checkFile runs even when nothing was written; if no output file exists, it reports
        // nothing.
        return decompressData(data).let { configFile ->
            checkFile(configFile)
            configFile.absolutePath
        }
    }
}
