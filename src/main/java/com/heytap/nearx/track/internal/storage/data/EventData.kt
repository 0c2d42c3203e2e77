package com.heytap.nearx.track.internal.storage.data

/**
 * A stored event: a row of its bean class's table. Each bean class declares these fields itself,
 * because the database and the parser read them by reflection on that class alone.
 */
interface EventData {
    var _id: Long
    var eventType: String
    var eventId: String
    var eventTime: Long
    var eventCount: Long
    var appVersion: String
    var access: String
    var sequenceId: String
    var uploadTryCount: Long
    var sessionId: String
    var eventInfo: String
    var eventExtField: String
}
