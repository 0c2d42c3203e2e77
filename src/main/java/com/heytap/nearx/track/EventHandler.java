package com.heytap.nearx.track;

import com.heytap.nearx.track.internal.storage.ExceptionEvent;

/**
 * One link of a chain that handles stored crash events.
 */
public abstract class EventHandler {

    protected EventHandler nextHandler;

    /**
     * @return true if the event has been handled
     */
    public abstract boolean handle(ExceptionEvent ev);
}
