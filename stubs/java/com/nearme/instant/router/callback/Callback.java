package com.nearme.instant.router.callback;

/**
 * Stand-in for the instant app platform's request callback (com.nearme.instant, not served): told
 * whether the platform opened the requested instant app.
 */
public abstract class Callback {
    public abstract void onResponse(boolean success);
}
