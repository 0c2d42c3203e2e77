package com.heytap.nearx.track

/**
 * The module a tracker is taken for when none is named; 0 is none.
 */
internal object RingtoneShareState {
    @Volatile
    var defaultModuleId = 0L
}
