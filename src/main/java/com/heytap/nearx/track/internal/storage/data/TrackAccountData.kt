package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbField

/**
 * Upload statistics of one module for one time window: events posted, requests that succeeded and
 * failed, and why they failed.
 */
data class TrackAccountData(
    var _id: Long = 0,
    @DbField("start_time") var startTime: Long = 0,
    @DbField("end_time") var endTime: Long = 0,
    @DbField("post_count") var postCount: Long = 0,
    @DbField("success_request_count") var successRequestCount: Long = 0,
    @DbField("fail_request_count") var failRequestCount: Long = 0,
    @DbField("fail_request_reason") var failRequestReason: String? = null
)
