package com.heytap.nearx.track.internal.lifecycle

import com.heytap.nearx.track.internal.upload.TrackUploadManager

/**
 * Runs once on the track pool after TrackManager.init has filled GlobalConfig: from then on, each
 * move of the app to the background uploads the stored events.
 */
class SdkInitializer private constructor() {

    fun init() {
        TrackUploadManager.uploadAll()
    }

    companion object {
        val instance by lazy { SdkInitializer() }
    }
}
