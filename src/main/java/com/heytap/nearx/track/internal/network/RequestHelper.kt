/*
 * Sends a module's event batch and asks for the server's health, both through the adapter from
 * NetworkAdapters. sendStat chooses the url and passes compress as the body converter, matching
 * the gzip header. checkHealth turns the reply into a HealthState stamped with the current time.
 */
package com.heytap.nearx.track.internal.network

import com.heytap.nearx.track.EventData
import com.heytap.nearx.track.EventResult
import com.heytap.nearx.track.NetworkAdapters
import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.health.HealthChecker
import com.heytap.nearx.track.internal.health.HealthLevel
import com.heytap.nearx.track.internal.util.compress
import com.heytap.nearx.track.internal.util.printLogForAnalysis

/**
 * The upload protocol: a batch is POSTed as gzip-compressed JSON to the module's own url, or else
 * to <host>/track/upload?moduleId=<id>; the server's health is read from
 * <host>/track/health?moduleId=<id> as {"health_level": 0..3}.
 */
object RequestHelper {

    private const val TAG = "RequestHelper"

    fun sendStat(uploadUrl: String?, uploadHost: String, moduleId: Long, body: String): EventResult {
        // A null or empty module url falls back to the host, whose trailing slashes trimEnd drops,
        // e.g. host "h/" gives "h/track/upload".
        val url = if (uploadUrl.isNullOrEmpty()) "${uploadHost.trimEnd('/')}/track/upload" else uploadUrl
        "sendStat url=[$url], moduleId=[$moduleId]".printLogForAnalysis(TAG)
        // The body goes in as text, with compress as its converter to match the gzip
        // Content-Encoding header.
        return NetworkAdapters.getAdapter().intercept(
            EventData(
                url = url,
                headers = mapOf("Content-Type" to "application/json", "Content-Encoding" to "gzip"),
                params = mapOf("moduleId" to moduleId.toString()),
                body = body,
                bodyConverter = { it.compress() }
            )
        )
    }

    /**
     * A server that cannot be asked counts as healthy.
     */
    fun checkHealth(moduleId: Long, uploadHost: String): HealthChecker.HealthState {
        val result = NetworkAdapters.getAdapter().intercept(
            EventData(
                url = "${uploadHost.trimEnd('/')}/track/health",
                requestMethod = "GET",
                params = mapOf("moduleId" to moduleId.toString())
            )
        )
        // An unsuccessful result, or any exception while reading the body, gives level 0, the
        // answer the doc comment counts as healthy.
        val level = try {
            if (result.isSuccess) JsonWrapper.parse(String(result.body, Charsets.UTF_8)).getInt("health_level") else 0
        } catch (e: Exception) {
            0
        }
        return HealthChecker.HealthState(HealthLevel.fromValue(level), System.currentTimeMillis())
    }
}
