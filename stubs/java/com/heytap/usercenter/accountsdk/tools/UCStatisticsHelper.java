package com.heytap.usercenter.accountsdk.tools;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account SDK's statistics (the vendor's statistics service, not rebuilt here):
 * an event is written to the log.
 */
public class UCStatisticsHelper {
    public static class StatBuilder {
        private String logTag;
        private String eventId;
        private final Map<String, String> info = new LinkedHashMap<>();

        public StatBuilder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public StatBuilder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public StatBuilder putInfo(String key, String value) {
            info.put(key, value);
            return this;
        }

        public void statistics() {
            Log.i("UCStatistics", logTag + "/" + eventId + " " + info);
        }
    }
}
