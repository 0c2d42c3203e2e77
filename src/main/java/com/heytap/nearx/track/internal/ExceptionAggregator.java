/*
 * Turns one crash into at most one event per module. Each record decides whether it accepts the
 * thread and throwable, and only accepted records are built into events.
 */
package com.heytap.nearx.track.internal;

import com.heytap.nearx.track.internal.storage.ExceptionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExceptionAggregator {

    private List<ExceptionRecord> records;

    ExceptionAggregator(List<ExceptionRecord> records) {
        this.records = records;
    }

    // keeps at most one event per module id
    List<ExceptionEvent> aggregate(Thread thread, Throwable exception) {
        Map<Long, ExceptionEvent> events = new HashMap<>();
        for (ExceptionRecord r: records) {
            if (!r.handleException(thread, exception)) {
                continue;
            }

            ExceptionEvent ev = r.buildRecord();
            long moduleId = ev.moduleId;
            // The first accepted record wins for a module id. For example, two accepting records
            // that both carry id 7 produce only the first one's event, in list order.
            if (!events.containsKey(moduleId)) {
                events.put(moduleId, ev);
            }
        }

        return new ArrayList<>(events.values());
    }
}
