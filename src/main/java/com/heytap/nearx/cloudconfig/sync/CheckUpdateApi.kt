/*
 * Runs a cloud-config update check. It builds a protobuf request from the item list, the product
 * id and the device match conditions, then gzips and URL-safe Base64-encodes it into a body query
 * parameter. The response body is gunzipped and decoded as protobuf. An unsuccessful reply, an
 * IOException or a TimeoutException is logged and turned into a response that carries only a
 * status code.
 */
package com.heytap.nearx.cloudconfig.sync

import okio.GzipSink
import okio.GzipSource
import okio.Okio
import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.DeviceInfo
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkRequest
import com.heytap.nearx.net.NetworkResponse
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeoutException

/**
 * @desc checkConfig接口定义类
 */
class CheckUpdateApi(
        private val client: HttpClient,
        private val logger: TapLogger,
        private val productId: String,
        private val matchConditions: MatchConditions
) {

    companion object {
        private const val CHECK_UPDATE_CLASS_NAME = "CheckUpdateRequest"
    }

    /**
     * 检查本地资源更新
     */
    fun checkUpdate(checkUrl: String, itemList: List<CheckUpdateConfigItem>, configMatchOpId: Int): CheckUpdateConfigResponse {
        // The conditions picked for this op id supply every DeviceInfo field and the extra map
        // sent with the request.
        val condition = matchConditions.withMatchOpId(configMatchOpId)

        return sendRequest(checkUrl,
            CheckUpdateConfigRequest(
                itemList, productId, DeviceInfo(
                    packageName = condition.packageName, versionCode = condition.versionCode, buildNumber = condition.romVersion,
                    channelId = condition.channelId, platformBrand = condition.brand, platformOsVersion = condition.osVersion,
                    platformAndroidVersion = condition.androidVersion, model = condition.model, regionCode = condition.regionCode,
                    adgModel = condition.adg
                ), condition.map
            )
        )
    }

    private fun sendRequest(url: String, request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
        // The request goes through protobuf, then gzip, then URL-safe Base64, so the bytes can
        // travel inside a query string.
        val encodedBody = Base64.getUrlEncoder().encodeToString(gzip2(CheckUpdateConfigRequest.ADAPTER.encode(request)))
        val requestUrl = appendBodyParam(url, encodedBody)
        val networkRequest = NetworkRequest.Builder().url(requestUrl)
            .addHeader("cloud_conf_product_id", request.productId ?: "")
            .setTimeouts(10000, 10000, -1)
            .build()
        var response: NetworkResponse? = null

        try {
            response = client.execute(networkRequest)
            // A reply is decoded only when it is successful and has a body; anything else falls
            // through to the error log and the fallback return below.
            if (response.isSuccess() && response.body != null) {
                // The reply is gzip-compressed protobuf, so it is unzipped before it is decoded.
                val checkUpdateConfigResponse = CheckUpdateConfigResponse.ADAPTER.decode(response.body!!.gunzip())
                logInfo("url: ${networkRequest.url} \n request: $request \n response $checkUpdateConfigResponse", CHECK_UPDATE_CLASS_NAME)
                return checkUpdateConfigResponse
            }
            logError("url: ${networkRequest.url} , request: $request \n error response: code[${response.getCode()}], header[${response.headers}],\n body:[${response.body?.toString(Charsets.UTF_8)}] ", CHECK_UPDATE_CLASS_NAME)
        } catch (e: IOException) {
            logError("url: ${networkRequest.url} , request: $request \n error :$e ", CHECK_UPDATE_CLASS_NAME)
        } catch (e: TimeoutException) {
            logError("url: ${networkRequest.url} , request: $request \n error :$e  ", CHECK_UPDATE_CLASS_NAME)
        }
        // Every failure path ends here. A 500 reply gives code 500, while a connection failure
        // leaves response null and gives -1.
        return CheckUpdateConfigResponse(response?.getCode() ?: -1)
    }

    /**
     * Appends the body parameter and a fixed cloudConfigVersion, joining with & when a query
     * already exists. For example, "h/x" becomes "h/x?body=...&cloudConfigVersion=2.2.1" and
     * "h/x?a=1" becomes "h/x?a=1&body=...".
     */
    private fun appendBodyParam(url: String, body: String): String {
        return StringBuilder().apply {
            if (url.contains("?")) {
                append("$url&")
            } else {
                append("$url?")
            }
            append("body=")
            append(body)
            append("&cloudConfigVersion=2.2.1")
        }.toString()
    }

    /**
     * Compresses in memory. The inner use closes the gzip sink first, so the gzip trailer is
     * flushed before the bytes are copied out.
     */
    private fun gzip2(data: ByteArray): ByteArray {
        val outs = ByteArrayOutputStream(data.size)
        outs.use { out ->
            Okio.buffer(GzipSink(Okio.sink(out))).use { it.write(data) }
            return out.toByteArray()
        }
    }

    /**
     * Reads the whole decompressed stream into memory, then closes the source.
     */
    private fun ByteArray.gunzip(): ByteArray {
        val gzipSource = Okio.buffer(GzipSource(Okio.source(inputStream())))
        val readByteArray = gzipSource.readByteArray()
        gzipSource.close()
        return readByteArray
    }

    /**
     * Info messages are written at debug level and error messages at error level, both under the
     * given tag.
     */
    private fun logInfo(msg: Any?, tag: String = CHECK_UPDATE_CLASS_NAME) {
        logger.debug(tag, msg.toString())
    }

    private fun logError(msg: Any?, tag: String = CHECK_UPDATE_CLASS_NAME) {
        logger.error(tag, msg.toString())
    }
}
