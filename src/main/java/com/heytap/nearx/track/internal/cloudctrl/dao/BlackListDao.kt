package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.annotation.ParamMarker
import com.heytap.nearx.cloudconfig.observable.Observable

/**
 * A module's event rules (config BUSINESS_<moduleId>_BLACK), served by cloud config.
 */
interface BlackListDao {

    /**
     * Emits the rules, the given ones while cloud config has none, and again on each update.
     */
    fun getEventConfigs(@ParamMarker default: List<EventConfig>): Observable<List<EventConfig>>
}
