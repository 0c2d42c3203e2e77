/*
 * Extracts a downloaded payload into a SQLite database file and confirms that the result opens.
 * call and processDatabase run decompressData, which copies the temp file through toGzip into the
 * path from buildConfigPath. They then run checkFile, which opens that file read-only, and return
 * a pair of the outcome and that path. The claimed flag is shared by both steps, so a repeated run
 * skips extraction once the output exists. execute runs the same work on ThreadPoolManager and
 * invokes the callback whatever the outcome.
 */
package com.oplus.nearx.cloudconfig.download

import android.database.sqlite.SQLiteDatabase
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
import android.database.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Description :
 * 1.对下载下来文件解压
 * 2.验证
 */
class DatabaseHandleCloudTask(private val dirConfig: DirConfig,
                              private val data: SourceDownResult,
                              private val statusListener: TaskStat?)
    : Callable<Pair<Boolean, String>> {

    /**
     * 当前类完成标志
     */
    private val claimed = AtomicBoolean(false)

    /**
     * 配置文件信息
     */
    private val configLazy by lazy { data.updateConfig }

    private val TAG = "DatabaseHandleCloudTask"


    override fun call(): Pair<Boolean, String> {
        return processDatabase()
    }

    /**
     * Missing update info falls back to id "", version -1 and type 0, so a path is produced even
     * when data.updateConfig is null.
     */
    private fun buildConfigPath(): String = dirConfig.filePath(configLazy?.configId
            ?: "", configLazy?.configVersion ?: -1, configLazy?.configType
            ?: 0)

    /**
     * 在线程池中执行任务，结束后回调
     */
    internal fun execute(callback: () -> Unit) {

        // Every branch logs and then calls callback, so the caller learns that the task ended but
        // not whether it succeeded; the returned pair is dropped here.
        ThreadPoolManager.getInstance().submit(this, object : TaskCallback<Pair<Boolean, String>> {
            override
            fun onResult(taskResult: TaskResult?,  data: Pair<Boolean, String>?, thread: Thread?, throwable: Throwable?) {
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

    private fun checkFile(file: File): Boolean {
        if (file.exists()) {
            statusListener?.reportStep(3)
            try {
                //增加可写权限
                file.setWritable(true)
                // A successful read-only open is the check that the extracted file is a usable
                // database; an SQLException from the open is recorded and the method returns
                // false.
                SQLiteDatabase.openDatabase(file.absolutePath, null,
                        SQLiteDatabase.OPEN_READONLY).let {
                    // The claim stays set so that a later call on this task reuses the existing
                    // file instead of extracting again.
                    claimed.set(true)
                    // Only an open handle counts: it is closed at once and step 4 carries the
                    // final path, otherwise control falls through to false.
                    if (it.isOpen) {
                        it.close()
                        //更新数据状态
                        statusListener?.reportStep(4, buildConfigPath())
                        return true
                    }
                }
            } catch (e: SQLException) {
                statusListener?.recordError(e)
            }
        }
        return false
    }

    private fun decompressData(cloudData: SourceDownResult): File? {

        // Invalid data skips all work and yields null, which processDatabase turns into false.
        if (cloudData.isDataValid) {

            statusListener?.reportStep(2)
            //标记开始解压
            val compareAndSet = claimed.compareAndSet(false, true)
            //解压后配置文件
            val fileConfig = File(buildConfigPath())

            /**
             * 如果已在处理且文件已存在，删除临时文件后直接返回
             */
            if (!compareAndSet && fileConfig.exists()) {

                // Reached only when the claim was already taken, for example by checkFile in an
                // earlier run, and the output exists; the stale temp file is removed and the
                // existing output is returned without rewriting it.
                val oldTempConfig = File(cloudData.tempConfigFile ?: "")
                if (oldTempConfig.exists()) {
                    oldTempConfig.delete()
                }
                return fileConfig
            }
            // Parent directories are created first because a file output cannot be opened inside a
            // missing folder.
            fileConfig.parentFile?.let {
                if (!it.exists())
                    it.mkdirs()
            }

            try {
                (fileConfig.toSink().toBuffer()).let { outFileSink ->
                    File(cloudData.tempConfigFile ?: "").toSource().toGzip().let {
                                // writeAll drains the whole source into the buffered sink; the
                                // flush before close pushes any buffered bytes into the file.
                                outFileSink.writeAll(it)
                                outFileSink.flush()
                                outFileSink.close()
                                it.close()
                            }
                    // The temp file is deleted only after a complete write; on an exception it
                    // stays and null is returned.
                    File(cloudData.tempConfigFile).delete()
                    return fileConfig
                }
            } catch (e: Exception) {
                statusListener?.recordError(e)
                return null
            }
        }
        return null
    }

    internal fun processDatabase(): Pair<Boolean, String> {
        // The path is always returned, even when the first element is false because extraction
        // returned null or the open check failed.
        return Pair(decompressData(data)?.let { checkFile(it) } ?: false, buildConfigPath())
    }
}
