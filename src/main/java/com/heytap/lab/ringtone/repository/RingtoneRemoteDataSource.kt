/*
 * Downloads a ringtone from a URL through DownloadApi, wrapping the response with wrapResponse and
 * passing it through fetchWithNetworkCheck with an empty string as the second argument.
 */
package com.heytap.lab.ringtone.repository

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.network.RemoteDataSourceImpl
import com.heytap.lab.ringtone.api.DownloadApi
import okhttp3.ResponseBody

class RingtoneRemoteDataSource(
    private val service: DownloadApi
) : RemoteDataSourceImpl() {

    suspend fun requestRingtone(url: String): Result2<ResponseBody> {

        return fetchWithNetworkCheck({ wrapResponse(service.downloadFile(url)) }, "")
    }

}
