package com.oplus.stdid.sdk;

/**
 * Stand-in for the vendor's standard device id service (no artifact is served): no such service
 * runs here, so its ids are never valid.
 */
public final class StdId {

    public static final boolean isStdIdValid = false;

    private StdId() {
    }
}
