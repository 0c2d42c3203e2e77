package com.nearme.instant.router.callback;

/**
 * Stand-in for the instant app platform's request callback (vendor SDK, not served); the app's
 * callback overrides none of its members.
 */
public abstract class Callback {
}
