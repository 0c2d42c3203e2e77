package com.heytap.nearx.track.internal;

import com.heytap.nearx.track.EventHandler;
import com.heytap.nearx.track.internal.storage.ExceptionEvent;

class ChainedEventHandler extends EventHandler {

    @Override
    public boolean handle(ExceptionEvent ev) {
        // a registered handler gets the event first; otherwise the default handler takes it
        EventHandler next = nextHandler;
        // A registered handler that returns false also falls through to the default handler.
        if (next != null && next.handle(ev)) {
            return true;
        }

        return DefaultEventHandler.getInstance().handle(ev);
    }
}
