/*
 * Sends cloud-config check-update requests over HTTP and decodes the replies. checkUpdate copies
 * the device and app match conditions for an app hash code into a protobuf request. sendRequest
 * gzips that request, Base64-encodes it and places it in the query string through buildUrl. A
 * successful reply body is gunzipped and decoded. On an error status, an empty body, an
 * IOException or a TimeoutException, the failure is logged and the caller gets a response built
 * only from the HTTP code, or from -1.
 */
package com.oplus.nearx.cloudconfig.update

import com.heytap.log.TapLogger as Logger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkRequest as HttpRequest
import com.heytap.nearx.net.NetworkResponse as HttpResponse
import java.util.Base64
import com.heytap.nearx.cloudconfig.device.MatchConditions as CloudConfig
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateResponse as CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.checkupdate.SystemCondition
import com.oplus.nearx.cloudconfig.checkupdate.unGzip as gunzip
import com.oplus.nearx.cloudconfig.checkupdate.gzip
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * productId is sent twice, once inside the request and once as a header, while matchConditions
 * supplies the device attributes on every call.
 */
class UpdateChecker(
        private val client: HttpClient,
        private val logger: Logger,
        private val productId: String,
        private val matchConditions: CloudConfig
) {


    fun checkUpdate(
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem>,
        appHashCode: Int
    ): CheckUpdateConfigResponse {
        // The conditions returned for appHashCode supply every SystemCondition field below, and
        // their map becomes customParams.
        val systemCondition = matchConditions.withMatchOpId(appHashCode)
        val request = CheckUpdateConfigRequest(
            itemList = items,
            productId = productId,
            systemCondition = SystemCondition(
                package_name = systemCondition.packageName,
                version_code = systemCondition.versionCode,
                build_number = systemCondition.buildNumber,
                channel_id = systemCondition.channelId,
                platform_brand = systemCondition.brand,
                platform_os_version = systemCondition.osVersion,
                platform_android_version = systemCondition.androidVersion,
                model = systemCondition.model,
                region_code = systemCondition.regionCode,
                adg_model = systemCondition.adg
                ),
            customParams = systemCondition.map
        )
        return sendRequest(checkUpdateUrl, request)
    }

    private fun sendRequest(
            url: String,
            request: CheckUpdateConfigRequest
    ): CheckUpdateConfigResponse {
        // The request travels in the URL rather than a body, so the gzipped protobuf bytes are
        // URL-safe Base64 encoded to fit in a query value.
        val body = Base64.getUrlEncoder().encodeToString(
            CheckUpdateConfigRequest.ADAPTER.encode(request).gzip()
        )

        val newUrl = buildUrl(url, body)


        val httpRequest = HttpRequest.Builder()
                .url(newUrl)
                .addHeader("cloud_conf_product_id", request.productId ?: "")
                .setTimeouts(10_000, 10_000, -1)
                .build()
        var response: HttpResponse? = null
        try {
            response = client.execute(httpRequest)
            // A successful status with a null body goes to the error branch, so the caller
            // receives only the status code.
            if (response.isSuccess() && response.getBody() != null) {
                val checkUpdateResponse =
                    CheckUpdateConfigResponse.ADAPTER
                        .decode(response.getBody()!!.gunzip())
                "url: ${httpRequest.getUrl()} \n request: $request \n response: $checkUpdateResponse".logInfo()
                return checkUpdateResponse
            } else {
                (
                    "url: ${httpRequest.getUrl()} " +
                            ", request: $request \n error response: " +
                            "code[${response.getCode()}], " +
                            "reason: ${response.getMessage()}, \n " +
                            "header[${response.getHeaders()}],\n " +
                            "body:[${response.getBody()?.toString(Charsets.UTF_8)}] "
                ).logError()
            }
        } catch (io: IOException) {
            (
                "url: ${httpRequest.getUrl()} " +
                        ", request: $request \n" +
                        " error :$io "
            ).logError()
        } catch (io: TimeoutException) {
            (
                "url: ${httpRequest.getUrl()} " +
                        ", request: $request \n" +
                        " error :$io  "
            ).logError()
        }
        // Reached on every failure path. response stays null only when execute threw, which gives
        // -1. Exceptions other than IOException and TimeoutException propagate to the caller.
        return CheckUpdateConfigResponse(response?.getCode() ?: -1)
    }


    private fun buildUrl(url: String, body: String): String {
        // Example: "host/path" becomes "host/path?body=B&cloudConfigVersion=3.4.0". A url that
        // already contains '?' is joined with '&' instead.
        val param = "body=$body&cloudConfigVersion=3.4.0"
        var newUrl = url
        newUrl = if (newUrl.contains("?")) {
            "$newUrl&"
        } else {
            "$newUrl?"
        }
        return "$newUrl$param"
    }


    /**
     * Both helpers log under the tag Request by default and stringify the receiver, so a null
     * receiver logs as "null".
     */
    private fun Any?.logInfo(prefix: String = "Request") = logger.info(prefix, toString())

    private fun Any?.logError(prefix: String = "Request") = logger.error(prefix, toString())

    companion object

}
