package com.nearme.instant.router.callback;

/**
 * Stand-in for the instant-app SDK's request callback (com.nearme.instant, not served): whether
 * the platform opened the link.
 */
public abstract class Callback {
    public abstract void onResponse(boolean success);
}
