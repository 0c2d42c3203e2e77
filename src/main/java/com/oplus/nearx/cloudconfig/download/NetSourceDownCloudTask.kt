/*
 * Downloads one config item's file over HTTP, checks its signature and reports the outcome as a
 * SourceDownResult. execute runs downloadSource, passes the local path it returns to
 * verifyConfigFile, and wraps the (success, path) pair with the item's id, version and type. call
 * and executeAsync both lead to execute; executeAsync goes through the shared thread pool. A
 * DefaultHttpClient with a large body or saved progress resumes into a temp file whose path is
 * kept in dirConfig, while other downloads take a single request. Exceptions while downloading or
 * verifying are recorded on listener and end in a false result with a null path.
 */
package com.oplus.nearx.cloudconfig.download

import com.heytap.nearx.cloudconfig.bean.ConfigData as CloudConfig
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem as ConfigItem
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.heytap.nearx.net.DefaultHttpClient
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkRequest as Request
import com.oplus.nearx.cloudconfig.area.AreaLogger
import com.oplus.nearx.cloudconfig.checkupdate.toBuffer
import com.oplus.nearx.cloudconfig.checkupdate.toSink
import com.oplus.nearx.cloudconfig.checkupdate.toSource
import com.oplus.signature.verify.SignatureUtil.VerificationUtil
import com.oplus.threadpool.TaskCallback
import com.oplus.threadpool.TaskResult
import com.oplus.threadpool.ThreadPoolManager
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * publicKey is used to verify the downloaded payload, and maxTimeout sets the request's second
 * timeout value, capped at 30000.
 */
class NetSourceDownCloudTask(
    private val dirConfig: DirConfig,
    private val client: HttpClient,
    private val listener: TaskStat?,
    private val configItem: ConfigItem,
    private val publicKey: String,
    private val maxTimeout: Int
) : Callable<SourceDownResult> {

    companion object

    private val TAG = "NetSourceDownCloudTask"

    override fun call(): SourceDownResult {
        return execute()
    }

    /**
     * A null configCode yields the text "null"; this key names the verified output file.
     */
    fun getConfigKey(): String {
        return configItem.configCode.toString()
    }

    /**
     * Used when the pool gives no value. It is unsuccessful with no path, and missing item fields
     * get the same defaults as in execute.
     */
    private fun failedResult(): SourceDownResult {
        return SourceDownResult(false, null,
                CloudConfig(
                        configId = configItem.configCode ?: "",
                        configVersion = configItem.version ?: 0,
                        configType = configItem.type ?: -1
                )
        )
    }

    /**
     * Every branch invokes callback once. On FAIL or any other status, a missing result is
     * replaced by failedResult, while SUCCESS expects the pool to supply a result.
     */
    fun executeAsync(callback: (SourceDownResult) -> Unit) {
        ThreadPoolManager.getInstance().submit(this, object : TaskCallback<SourceDownResult> {
            override fun onResult(result: TaskResult?, sourceDownRet: SourceDownResult?, thread: Thread?, throwable: Throwable?) {
                when (result) {
                    TaskResult.SUCCESS -> {
                        dirConfig.log("线程池执行任务成功,线程 : ${thread?.name}", TAG, throwable)
                        callback.invoke(sourceDownRet!!)
                    }
                    TaskResult.FAIL -> {
                        dirConfig.log("线程池执行任务失败,线程 : ${thread?.name}", TAG, throwable)
                        callback.invoke(sourceDownRet ?: failedResult())
                    }
                    else -> {
                        dirConfig.log("线程池执行任务异常,线程 : ${thread?.name}", TAG, throwable)
                        callback.invoke(sourceDownRet ?: failedResult())
                    }
                }

            }

        }, false, 30, TimeUnit.SECONDS)
    }

    /**
     * Returns the downloaded file's path, or null when url is null, the response fails, or an
     * exception is caught and recorded.
     */
    private fun downloadSource(): String? {
        var downloadFilePath: String? = null
        try {
            val url = configItem.url
            if (url != null) {
                AreaLogger.debug(TAG, "开始下载 : ${configItem.url}")
                listener?.reportStep(0)
                // Progress lookup key, e.g. code "abc" and type 2 give "abc2"; a null field
                // appears as "null".
                val downloadProcessKey = "${configItem.configCode}${configItem.type}"
                AreaLogger.debug(TAG, "progressKey :  $downloadProcessKey")

                // Bytes already saved for this key; 0 means a fresh download, and the value
                // becomes the Range start.
                val downLoadProcessValue = dirConfig.downLoadProcess(downloadProcessKey)
                AreaLogger.debug(TAG, "download_progress :  $downLoadProcessValue")
                // Example: a maxTimeout of 45000 becomes 30000, while 20000 is kept.
                val request = Request.Builder()
                        .url(url)
                        .setTimeouts(
                                //connectionTimeout
                                10000,
                                if (this.maxTimeout > 30000) 30000 else maxTimeout,
                                -1
                        )
                        .build()

                AreaLogger.debug(
                        TAG, "构建Requset 请求体: url: ${request.url} header:${request.headers} configs:${request.configs}，准备发送请求 "
                )
                if (client is DefaultHttpClient) {

                    // Set before the connection opens so a resumed transfer starts at the saved
                    // offset; e.g. offset 1024 sends "bytes=1024-".
                    request.headers["Range"] = "bytes=$downLoadProcessValue-"

                    val connection = client.openConnection(request)
                    var contentLength: Long = connection.contentLength.toLong()
                    AreaLogger.debug(TAG, "请求数据size :  $contentLength")

                    // Large files or an already started download continue through a ranged request
                    downloadFilePath = if (contentLength > 26214400 || downLoadProcessValue > 0) {

                        // Reuses the connection just opened, whose content length decided this
                        // branch.
                        resumeDownload(downloadProcessKey, downLoadProcessValue, connection)

                    } else {
                        // Dropping Range makes downloadToFile send a plain full request through
                        // client.execute.
                        request.headers.remove("Range")
                        downloadToFile(request)
                    }

                } else {
                    // Other clients never resume and always use the single-request path.
                    downloadFilePath = downloadToFile(request)
                }

            }
        } catch (e: Exception) {
            listener?.recordError(e)
            return null
        }
        return downloadFilePath
    }

    /**
     * Reads two skipped shorts, an int size, a short block length, that many skipped bytes, an int
     * type, one skipped byte, the signature, and then the payload to the end. On success only the
     * payload is written to a temp_config file for that type and the download is deleted.
     */
    private fun verifyConfigFile(filePath: String?): Pair<Boolean, String?> {
        if (filePath != null) {
            try {
                listener?.reportStep(1)
                val fileSource = File(filePath).toSource().toBuffer()
                fileSource.readShort()
                fileSource.readShort()
                val fileSize = fileSource.readInt()
                val signLength = fileSource.readShort().toInt()
                fileSource.readByteArray(signLength.toLong())

                val type = fileSource.readInt()
                fileSource.readByte()
                val signData = fileSource
                        .readByteArray(fileSize - 2 - signLength - 4 - 1.toLong())
                val fileBytes = fileSource.readByteArray()
                fileSource.close()

                // A failed check returns before anything is written.
                val result = VerificationUtil.verify(fileBytes, signData, publicKey)
                if (!result) {
                    // config file header signature check failed
                    listener?.reportStep(-101)
                    listener?.recordError(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
                    return Pair(false, null)
                }

                val destFilePath = dirConfig.filePath(getConfigKey(), type, filePath = "temp_config")

                val bufferedSink = File(destFilePath).toSink().toBuffer()
                bufferedSink.write(fileBytes)
                bufferedSink.flush()
                bufferedSink.close()
                // The raw download is removed only after the payload copy is flushed and closed.
                File(filePath).delete()
                return Pair(true, destFilePath)
            } catch (e: Exception) {
                listener?.recordError(e)
            }
        }

        // Reached for a null path or after a caught exception, leaving the downloaded file in
        // place.
        return Pair(false, null)
    }

    /**
     * Blocking entry point; a null path from a failed download makes verification report false.
     */
    fun execute(): SourceDownResult {
        val sourceDownResult = downloadSource()

        val verifyResult = verifyConfigFile(sourceDownResult)

        return SourceDownResult(verifyResult.first, verifyResult.second,
                CloudConfig(
                        configId = configItem.configCode ?: "",
                        configVersion = configItem.version ?: 0,
                        configType = configItem.type ?: -1
                )

        )
    }

    /**
     * Returns the temp_file path only when the response succeeds; a failed response writes nothing
     * and yields null.
     */
    private fun downloadToFile(request: Request) : String? {
        var destFilePath: String? = null
        val response = client.execute(request)
        AreaLogger.info(TAG, "请求完成，返回值 : 请求状态码 : ${response.code} 错误信息 : ${response.message} 下载数据: ${response.body?.size ?: 0}")
        if (response.isSuccess) {

            // A missing field defaults to "" for the code and -1 for the version and type in the
            // path.
            destFilePath = dirConfig.filePath(configItem.configCode ?: "", configItem.version ?: -1, configItem.type ?: -1, "temp_file")

            val bufferedSink = File(destFilePath).toSink().toBuffer()
            response.body?.let {
                bufferedSink.write(it)
            }

            bufferedSink.flush()
            bufferedSink.close()
            AreaLogger.info(TAG, "下载成功！！")

        } else {
            AreaLogger.info(TAG, "下载失败！！")
        }
        return destFilePath
    }

    /**
     * The temp path is stored in dirConfig under the key plus "_temp_file", so later attempts
     * write into the same partial file. download receives the open connection, dirConfig and the
     * progress key.
     */
    private fun resumeDownload(downloadFileKey: String, currentFilePosition: Long, connection: HttpURLConnection): String? {
        var destFilePath: String? = null

        val tempFileKey = "${downloadFileKey}_temp_file"
        AreaLogger.debug(TAG, "tempFileKey  :  $tempFileKey")

        destFilePath = dirConfig[tempFileKey]
        AreaLogger.debug(TAG, "临时文件sp存储路径  :  $destFilePath")

        // On the first attempt for this key, the path is created and remembered before any bytes
        // are written.
        if (destFilePath.isNullOrEmpty()) {
            destFilePath = dirConfig.filePath(configItem.configCode
                    ?: "", configItem.version ?: -1, configItem.type ?: -1, "temp_file")

            dirConfig.put(tempFileKey, destFilePath)
        }

        AreaLogger.debug(TAG, "临时存储文件路径  :  $destFilePath")

        val randomAccessFile = RandomAccessFile(destFilePath, "rw")
        // Seeking keeps the bytes already on disk; for example, offset 1024 leaves bytes 0 to 1023
        // untouched.
        randomAccessFile.seek(currentFilePosition)
        val response = (this.client as DefaultHttpClient).download(connection, dirConfig, randomAccessFile, downloadFileKey)
        AreaLogger.debug(TAG, "请求完成，返回值 : 请求状态码 : ${response.code} 错误信息 : ${response.message} 下载数据: ${response.body?.size ?: 0}")
        // 206 Partial Content is the normal reply to a Range request, so it counts as success. On
        // failure null is returned, but the stored temp path stays in dirConfig.
        if (response.isSuccess || response.code == 206) {
            AreaLogger.info(TAG, "下载成功！！")
        } else {
            AreaLogger.info(TAG, "下载失败！！")
            destFilePath = null
        }
        return destFilePath
    }
}
