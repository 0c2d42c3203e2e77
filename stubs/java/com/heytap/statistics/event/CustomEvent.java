package com.heytap.statistics.event;

import java.util.Map;

/**
 * Stand-in for the vendor statistics SDK's event (no artifact is served): a category, an id and
 * its values.
 */
public class CustomEvent {

    public final String categoryId;
    public final String eventId;
    public final Map<String, String> map;

    public CustomEvent(String categoryId, String eventId, Map<String, String> map) {
        this.categoryId = categoryId;
        this.eventId = eventId;
        this.map = map;
    }
}
