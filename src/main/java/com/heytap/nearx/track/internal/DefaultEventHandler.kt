package com.heytap.nearx.track.internal

import com.heytap.nearx.track.ModuleTracker
import com.heytap.nearx.track.event.EventBuilder
import com.heytap.nearx.track.internal.storage.ExceptionEvent

/**
 * Reports a stored crash as an event of its module, in the tracker's own category (01_0000) beside
 * its upload statistics.
 */
class DefaultEventHandler private constructor() {

    fun handle(ev: ExceptionEvent): Boolean {
        EventBuilder("01_0000", "01_0000_01")
            .applyTarget(ev)
            .submit(ModuleTracker.forModuleId(ev.moduleId))
        return true
    }

    companion object {
        private val handler by lazy { DefaultEventHandler() }

        @JvmStatic
        fun getInstance() = handler
    }
}
