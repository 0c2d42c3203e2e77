/*
 * A Retrofit interface that fetches a file from any absolute URL as a streamed response body.
 */
package com.heytap.lab.ringtone.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    @Streaming   // 流模式
    @GET
    suspend fun downloadFile(@Url url:String): ResponseBody
}
