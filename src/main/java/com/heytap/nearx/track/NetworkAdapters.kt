/*
 * Turns an EventData into one blocking HTTP call and wraps the outcome in an EventResult. Both
 * adapters follow the same steps: they append params to the URL as a query, copy the headers, send
 * the converted body for POST, and then collect the code, message, headers, body bytes and content
 * length. Neither adapter throws. A bad URL or any request failure becomes an EventResult with a
 * fixed code and the exception message, and getAdapter picks which adapter is handed out.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.network.OkHttpClientManager
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import com.heytap.nearx.track.internal.util.stackMsg
import java.io.DataOutputStream
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.Request
import okhttp3.RequestBody

object NetworkAdapters {
    /**
     * Private and starts true, so getAdapter returns the OkHttp adapter.
     */
    private var useDefaultAdapter: Boolean = true

    /**
     * OkHttp-based adapter by default, HttpsURLConnection-based otherwise.
     */
    @JvmStatic
    fun getAdapter(): Interceptor = if(useDefaultAdapter) {
        okHttpAdapter
    }else{
        httpConnectionAdapter
    }

    private val okHttpAdapter: Interceptor = object : Interceptor {
        override fun intercept(trackRequest: EventData): EventResult {
            var paramsStr = "?"
            var requestUrl: URL
            try {
                var rUrl = trackRequest.url
                if (rUrl.contains("?")) {
                    paramsStr = "&"
                }

                trackRequest.params.forEach { (key, value) ->
                    rUrl += "$paramsStr$key=$value"
                    paramsStr = "&"
                }
                requestUrl = URL(rUrl)
            } catch (e: MalformedURLException) {
                trackLogger.log("URLError", "sendRequest error ${e.stackMsg()}")
                // No request is sent; code 1000 with empty headers, an empty body and length 0
                // reports the URL error.
                return EventResult(1000, e.message ?: "", mutableMapOf(), { byteArrayOf() }, { 0L },trackRequest.extras)
            }
            val requestBuilder = Request.Builder()
            for ((k, v) in trackRequest.headers) {
                requestBuilder.addHeader(k, v)
            }
            "requestUrl=[$requestUrl]".printLogForAnalysis("RequestNet_OKHttp")
            val request = if ("POST" == trackRequest.requestMethod) {
                val requestBody = trackRequest.body
                val bodyConverter = trackRequest.bodyConverter
                // A body is produced only when both the raw body and its converter are present.
                val body = if (requestBody != null && bodyConverter != null) {
                    bodyConverter.invoke(requestBody)
                } else {
                    null
                }
                val requestBuilder = requestBuilder.url(requestUrl)
                // Without a body no post() is set, so OkHttp's builder keeps its default GET
                // method.
                if (body != null) {
                    // A null media type means no Content-Type is derived from the body; any header
                    // set earlier still applies.
                    requestBuilder.post(RequestBody.create(null, body))
                }
                requestBuilder.build()
            } else {
                requestBuilder.url(requestUrl).get().build()
            }
            return try {
                // Runs synchronously on the caller's thread; the body is read fully once here
                // because an OkHttp response body can be consumed only once, and the result
                // lambdas return these captured values.
                val response = OkHttpClientManager.getInstance().client.newCall(request).execute()
                val ret = response.body()?.bytes()
                val contentLength = response.body()?.contentLength()

                EventResult(response.code(), response.message(),
                    response.headers().toMultimap().filter { (_, value) -> !value.isNullOrEmpty() }.mapValues { it.value.joinToString() }.toMutableMap(),
                    { ret },
                    { contentLength },
                    trackRequest.extras)
            } catch (e: Exception) {
                trackLogger.log("TAPHTTP_DEFAULT_NetworkAdapter", "Request error ${e.stackMsg()}")
                // Any send or read failure maps to code 400 with empty headers and body.
                EventResult(400, e.message ?: "", mutableMapOf(), { byteArrayOf() }, { 0L },trackRequest.extras)
            }
        }
    }

    private val httpConnectionAdapter: Interceptor = object : Interceptor {
        override fun intercept(trackRequest: EventData): EventResult {
            var paramsStr = "?"
            return try {
                // Each call builds a default TLS context and installs it as the process-wide
                // default factory for every HttpsURLConnection opened afterwards.
                val sslCtx = SSLContext.getInstance("TLS")
                sslCtx.init(null, null, null)
                HttpsURLConnection.setDefaultSSLSocketFactory(sslCtx.socketFactory)
                var rUrl = trackRequest.url
                if (rUrl.contains("?")) {
                    paramsStr = "&"
                }

                trackRequest.params.forEach { (key, value) ->
                    rUrl += "$paramsStr$key=$value"
                    paramsStr = "&"
                }
                val requestUrl = URL(rUrl)
                val isPostReq = "POST" == trackRequest.requestMethod
                // The cast means a plain http URL throws here and ends in the 400 result below.
                val conn = requestUrl.openConnection() as HttpsURLConnection
                conn.requestMethod = trackRequest.requestMethod
                if (isPostReq) {
                    conn.doOutput = true
                    conn.doInput = true
                }
                trackRequest.headers.forEach { conn.setRequestProperty(it.key, it.value) }
                "requestUrl=[$requestUrl]".printLogForAnalysis("RequestNet_HttpConnection")
                // The body is written after connect(); the output stream is closed once written.
                conn.connect()
                if (isPostReq ) {
                    val url = trackRequest.body
                    if (url!=null){
                        val body = trackRequest.bodyConverter?.invoke(url)
                        if (body != null) {
                            val outputStream = DataOutputStream(conn.outputStream)
                            outputStream.write(body)
                            outputStream.flush()
                            outputStream.close()
                        }
                    }
                }
                // Only 200 reads the input stream; other codes read the error stream, which may be
                // null, and then the read fails and the body stays null.
                val stream = if (conn.responseCode == 200) conn.inputStream else conn.errorStream
                // A failed read closes the stream quietly and leaves the body empty
                val ret = try {
                    stream.readBytes()
                } catch (e: Throwable) {
                    try {
                        stream?.close()
                    } catch (closeError: Throwable) {
                    }
                    null
                }
                // The stream is closed here only after a successful read; the failure path has
                // already closed it.
                if (ret != null) {
                    stream.close()
                }
                EventResult(conn.responseCode, conn.responseMessage,
                    conn.headerFields.filter { it.key != null && !it.value.isNullOrEmpty() }.mapKeys { it.key }.mapValues { it.value.joinToString() }.toMutableMap(),
                    { ret },
                    { conn.contentLength.toLong() },
                    trackRequest.extras)
            } catch (e: Exception) {
                trackLogger.log("TAPHTTP_DEFAULT_NetworkAdapter", "Request error ${e.stackMsg()}")
                // Any failure, including TLS setup, the cast or the connection, maps to code 400.
                return EventResult(400, e.message ?: "", mutableMapOf(), { byteArrayOf() }, { 0L },trackRequest.extras)
            }
        }
    }


}
