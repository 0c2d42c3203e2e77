package com.valberen.sauaar.client;

/**
 * 更新事件日志类
 */
public class UpdateEventTracker {
    /**
     * record event
     * @param event  the event name
     */
    public void recordEvent(String event,int flag) {

    }

    /**
     * record error
     * @param event the event name
     */
    public void recordError(String event,int flag) {

    }

    /**
     * record event elapsed time
     */
    public void recordTiming(String event, long start, long end, long elapsedRealTime, int flag) {

    }
}
