package com.heytap.nearx.track.internal.base

interface ActivityStopListener {

    /**
     * The app's last started activity has stopped.
     */
    fun onBackground()
}
