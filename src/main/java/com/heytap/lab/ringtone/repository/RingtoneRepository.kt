/*
 * Wraps each RingtoneApi call in the base data source's network check and response unwrapping, so
 * callers get a Result2 instead of a raw LabResponse. The suspend functions must run in a
 * coroutine.
 */
package com.heytap.lab.ringtone.repository

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.network.RemoteDataSourceImpl
import com.heytap.lab.ringtone.api.RingtoneApi
import com.heytap.lab.ringtone.bean.RequestH5UrlBean
import com.heytap.lab.ringtone.bean.ResponseH5Bean
import com.heytap.lab.ringtone.bean.UploadRingBean

class RingtoneRepository(private val service: RingtoneApi) : RemoteDataSourceImpl() {

    suspend fun fetchPresignedUrl(objectKey: String, type: Int): Result2<UploadRingBean> {
        return fetchWithNetworkCheck(
            call = { executeResponse(service.fetchPresignedUrl(type, objectKey)) },
            errorMessage = ""
        )
    }

    suspend fun requestH5Url(bean: RequestH5UrlBean): Result2<ResponseH5Bean> {
        return fetchWithNetworkCheck(
            call = { executeResponse(service.requestH5Url(bean)) },
            errorMessage = ""
        )
    }

}
