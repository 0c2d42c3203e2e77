/*
 * Uploads TrackRealTimeBean rows through BaseUploader's shared batch flow; it also requires that
 * some network be available, on top of the base network policy.
 */
package com.heytap.nearx.track.internal.upload.task

import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.upload.base.BaseUploader

internal class RealTimeUploader(moduleId: Long) : BaseUploader<TrackRealTimeBean>(moduleId) {
    override val beanClass: Class<TrackRealTimeBean>
        get() = TrackRealTimeBean::class.java

    override fun canUpload(): Boolean {
        return super.canUpload() && AccessHelper.isNetworkAvailable(application)
    }

}
