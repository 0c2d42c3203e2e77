package com.heytap.nearx.track

import com.heytap.nearx.track.internal.ExceptionRecord

/**
 * A module that records the crashes it accepts.
 */
interface ExceptionModule {
    fun getExceptionRecord(): ExceptionRecord
}
