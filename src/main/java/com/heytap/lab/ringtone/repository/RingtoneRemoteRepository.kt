/*
 * Routes ringtone network calls. Downloads go to the RingtoneRemoteDataSource held by the base
 * class, while presigned upload URLs and H5 URL requests are delegated to the RingtoneRepository
 * passed in as updateSource. Each method returns the delegate's Result2 unchanged.
 */
package com.heytap.lab.ringtone.repository

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.network.RemoteSourceHolder
import com.heytap.lab.ringtone.bean.RequestH5UrlBean
import com.heytap.lab.ringtone.bean.ResponseH5Bean
import com.heytap.lab.ringtone.bean.UploadRingBean
import okhttp3.ResponseBody

/**
 * 远程数据仓库 (Remote Repository)
 */
class RingtoneRemoteRepository(
    ringtoneRemoteDataSource: RingtoneRemoteDataSource,
    private val updateSource: RingtoneRepository
) : RemoteSourceHolder<RingtoneRemoteDataSource>(ringtoneRemoteDataSource) {

    suspend fun fetchRingtone(url: String): Result2<ResponseBody> = remoteSource.requestRingtone(url)
    suspend fun uploadRingtone(url: String, dataSize: Int): Result2<UploadRingBean> = updateSource.fetchPresignedUrl(url, dataSize)
    suspend fun fetchH5Url(url: RequestH5UrlBean): Result2<ResponseH5Bean> = updateSource.requestH5Url(url)
}
