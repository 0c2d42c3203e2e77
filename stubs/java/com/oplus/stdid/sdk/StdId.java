package com.oplus.stdid.sdk;

/**
 * Stand-in for the vendor's standard device id SDK (com.oplus.stdid, not served; its ids come
 * from a system service of the vendor's devices). This host has no such service, so no id is
 * valid.
 */
public final class StdId {
    public static final boolean isStdIdValid = false;

    private StdId() {
    }
}
