/*
 * Creates tracking events that all report to one fixed tracker: create returns a builder for an
 * event name and id, and commit submits it with the tracker looked up for module id 20242.
 */
package com.heytap.nearx.track.event;

import com.heytap.nearx.track.ModuleTracker;

public class EventFactory {

    private static ModuleTracker getReportConfig() {
        return ModuleTracker.forModuleId(20242L);
    }

    public static final class EventBuilder extends com.heytap.nearx.track.event.EventBuilder<EventBuilder> {

        public static EventBuilder create(String eventName, String eventId) {
            return new EventBuilder(eventName, eventId);
        }

        private EventBuilder(String eventName, String eventId) {
            super(eventName, eventId);
        }

        /**
         * The tracker is looked up again on every commit.
         */
        public void commit() {
            submit(getReportConfig());
        }
    }
}
