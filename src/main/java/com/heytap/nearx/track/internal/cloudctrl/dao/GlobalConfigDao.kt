package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.annotation.ParamMarker
import com.heytap.nearx.cloudconfig.observable.Observable

/**
 * The tracker's cloud settings, served by cloud config.
 */
interface GlobalConfigDao {

    /**
     * Emits the settings, the given default while cloud config has none, and again on each update.
     */
    fun fetchSdkConfig(@ParamMarker default: SDKConfig): Observable<SDKConfig>
}
