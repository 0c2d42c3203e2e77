/*
 * Holds one realtime event as a row of its own table, with @JsonField marking the fields that go
 * into the uploaded JSON. Every property has a default, so the class offers a no-argument
 * constructor for reflective creation.
 */
package com.heytap.nearx.track.internal.storage.data

import com.heytap.baselib.database.annotation.DbField
import com.heytap.nearx.visulization_assist.JsonField

/**
 * An event of realtime data.
 */
class TrackRealTimeBean : ITrackMetaBean {
    override var _id: Long = 0
    @DbField("event_type") @JsonField override var eventType: String = ""
    @DbField("event_id") @JsonField override var eventId: String = ""
    @DbField("event_time") @JsonField override var eventTime: Long = 0
    @DbField("event_count") @JsonField override var eventCount: Long = 0
    @DbField("app_version") @JsonField override var appVersion: String = ""
    @DbField("access") @JsonField override var access: String = ""
    @DbField("sequence_id") @JsonField override var sequenceId: String = ""
    @DbField("upload_try_count") override var uploadTryCount: Long = 0
    @DbField("session_id") @JsonField override var sessionId: String = ""
    @DbField("event_info") @JsonField override var eventInfo: String = ""
    @DbField("event_ext_field") @JsonField override var eventExtField: String = ""
}
