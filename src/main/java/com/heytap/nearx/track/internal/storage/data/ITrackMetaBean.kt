package com.heytap.nearx.track.internal.storage.data

/**
 * An event of one data level; the class names its table.
 */
interface ITrackMetaBean : EventData
