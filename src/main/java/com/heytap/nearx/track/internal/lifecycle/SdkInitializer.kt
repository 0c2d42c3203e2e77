package com.heytap.nearx.track.internal.lifecycle

/**
 * Runs once on the track pool after TrackManager.init has filled GlobalConfig.
 */
class SdkInitializer private constructor() {

    fun init() {
    }

    companion object {
        val instance by lazy { SdkInitializer() }
    }
}
