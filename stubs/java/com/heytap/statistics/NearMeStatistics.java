package com.heytap.statistics;

import android.content.Context;
import android.util.Log;
import com.heytap.statistics.event.CustomEvent;

/**
 * Stand-in for the vendor statistics SDK (no artifact is served; its service is not rebuilt): an
 * event is only written to the log.
 */
public final class NearMeStatistics {

    private NearMeStatistics() {
    }

    public static void onBaseEvent(Context context, int appId, CustomEvent event) {
        Log.i("NearMeStatistics", appId + " " + event.categoryId + " " + event.eventId + " " + event.map);
    }
}
