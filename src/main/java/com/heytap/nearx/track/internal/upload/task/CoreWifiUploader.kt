/*
 * Uploads TrackCoreWifiBean rows through BaseUploader's shared batch flow; it also requires Wi-Fi
 * to be available, on top of the base network policy.
 */
package com.heytap.nearx.track.internal.upload.task

import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.upload.base.BaseUploader

internal class CoreWifiUploader(moduleId: Long) : BaseUploader<TrackCoreWifiBean>(moduleId) {
    override val beanClass: Class<TrackCoreWifiBean>
        get() = TrackCoreWifiBean::class.java

    override fun canUpload(): Boolean {
        return super.canUpload() && AccessHelper.isWifiAvailable(application)
    }

}
