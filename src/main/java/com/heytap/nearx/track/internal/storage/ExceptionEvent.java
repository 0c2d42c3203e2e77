package com.heytap.nearx.track.internal.storage;

import com.heytap.baselib.database.annotation.DbField;

/**
 * One module's record of one crash, as stored until it is reported.
 */
public class ExceptionEvent {

    public long _id;

    @DbField("module_id")
    public long moduleId;

    @DbField("kv_properties")
    public String kvProperties;

    @DbField("module_version")
    public String moduleVersion;

    @DbField("exception")
    public String exception;

    @DbField("md5")
    public String md5;

    @DbField("event_time")
    public long eventTime;
}
