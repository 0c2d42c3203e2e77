/*
 * Retrofit endpoints for the ring service: a GET for a presigned URL for an object key, and a POST
 * that sends a request bean for an H5 response, both wrapped in LabResponse.
 */
package com.heytap.lab.ringtone.api

import com.heytap.lab.data.api.LabResponse
import com.heytap.lab.ringtone.bean.RequestH5UrlBean
import com.heytap.lab.ringtone.bean.ResponseH5Bean
import com.heytap.lab.ringtone.bean.UploadRingBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RingtoneApi {

    /**
     * The parameter otaVersionCode is sent under the query key type.
     */
    @GET("ring/getPresignedUrl")
    suspend fun fetchPresignedUrl(
        @Query("type") otaVersionCode: Int,
        @Query("objectKey") objectKey: String
    ): LabResponse<UploadRingBean>

    @POST("ring/requestH5")
    suspend fun requestH5Url(@Body bean: RequestH5UrlBean): LabResponse<ResponseH5Bean>

}
