package com.oplus.nearx.cloudconfig.update

import com.oplus.log.Logger
import com.oplus.nearx.net.HttpClient
import com.oplus.nearx.net.HttpRequest
import com.oplus.nearx.net.HttpResponse
import com.oplus.nearx.cloudconfig.area.Base64
import com.oplus.nearx.cloudconfig.build.CloudConfig
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.checkupdate.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.checkupdate.SystemCondition
import com.oplus.nearx.cloudconfig.checkupdate.gunzip
import com.oplus.nearx.cloudconfig.checkupdate.gzip
import java.io.IOException
import java.util.concurrent.TimeoutException

internal class UpdateChecker(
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
        // Conditions are looked up per appHashCode, so each app can report its own system and
        // custom values.
        val systemCondition = matchConditions.forApp(appHashCode)
        val request = CheckUpdateConfigRequest(
            configs = items,
            product_id = productId,
            system_condition = SystemCondition(
                systemCondition.getCountry(),
                systemCondition.getAndroidVersion(),
                systemCondition.getRomVersion(),
                systemCondition.getOsVersion(),
                systemCondition.getBrand(),
                systemCondition.getOperator(), systemCondition.getNetworkType(),
                systemCondition.getModel(),
                systemCondition.getRegion(),
                systemCondition.getAppVersion(),
                systemCondition.getBuildNumber()
                ),
            app_custom_condition = systemCondition.getMap()
        )
        return sendRequest(checkUpdateUrl, request)
    }

    private fun sendRequest(
            url: String,
            request: CheckUpdateConfigRequest
    ): CheckUpdateConfigResponse {
        // The bytes from ADAPTER.D are gzipped, then URL-safe Base64 encoded so the whole body can
        // travel as one query parameter.
        val body = Base64.getUrlEncoder().encodeToString(
            CheckUpdateConfigRequest.ADAPTER.D(request).gzip()
        )

        val newUrl = buildUrl(url, body)


        val httpRequest = HttpRequest.Builder()
                .url(newUrl)
                .addHeader("cloud_conf_product_id", request.product_id ?: "")
                .timeout(10_000, 10_000, -1)
                .build()
        var response: HttpResponse? = null
        try {
            response = client.execute(httpRequest)
            // A success status with a null body is handled as a failure and only logged.
            if (response.isSuccess() && response.getBody() != null) {
                val checkUpdateResponse =
                    CheckUpdateConfigResponse.ADAPTER
                        .A(response.getBody()?.gunzip())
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
        // Reached after a failed status or a caught IOException or TimeoutException. It carries
        // the HTTP code, or -1 when execute threw before any response arrived. Other exceptions
        // propagate.
        return CheckUpdateConfigResponse(response?.getCode() ?: -1)
    }


    private fun buildUrl(url: String, body: String): String {
        val param = "body=$body&cloudConfigVersion=3.4.0"
        var newUrl = url
        // Uses "&" when the URL already has a query, so "host/a?x=1" becomes
        // "host/a?x=1&body=...&cloudConfigVersion=3.4.0", while "host/a" gets "?" instead.
        newUrl = if (newUrl.contains("?")) {
            "$newUrl&"
        } else {
            "$newUrl?"
        }
        return "$newUrl$param"
    }


    private fun Any?.logInfo(prefix: String = "Request") = logger.i(prefix, toString())

    private fun Any?.logError(prefix: String = "Request") = logger.e(prefix, toString())

    companion object

}
