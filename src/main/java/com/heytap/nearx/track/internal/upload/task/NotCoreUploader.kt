/*
 * Uploads TrackNotCoreBean rows only when Wi-Fi is available. It overrides notifyFinished, so
 * every finishing branch of BaseUploader first runs DataCleaner.clearExpiredModules for this
 * module and signals completion only from its callback.
 */
package com.heytap.nearx.track.internal.upload.task

import com.heytap.nearx.track.internal.base.DataCleaner
import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.upload.base.BaseUploader

internal class NotCoreUploader(moduleId: Long) : BaseUploader<TrackNotCoreBean>(moduleId) {
    override val beanClass: Class<TrackNotCoreBean>
        get() = TrackNotCoreBean::class.java


    override fun canUpload(): Boolean {
        return super.canUpload() && AccessHelper.isWifiAvailable(application)
    }

    override fun notifyFinished() {
        DataCleaner.clearExpiredModules(moduleId) {
            super.notifyFinished()
        }
    }
}
