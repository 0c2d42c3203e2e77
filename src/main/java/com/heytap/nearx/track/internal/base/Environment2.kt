package com.heytap.nearx.track.internal.base

/**
 * The tracker's environment: TEST points cloud control at the test server.
 */
enum class Environment2 {
    RELEASE,
    TEST
}
