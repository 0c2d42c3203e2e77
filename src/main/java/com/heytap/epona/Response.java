/*
 * Immutable result built only through its two factories: success with the component's bundle, or
 * empty with successful false.
 */
package com.heytap.epona;

import android.os.Bundle;

/**
 * What a component answers; empty when no component took the request.
 */
public class Response {
    private final boolean successful;
    private final Bundle bundle;

    private Response(boolean successful, Bundle bundle) {
        this.successful = successful;
        this.bundle = bundle;
    }

    public static Response success(Bundle bundle) {
        // Null becomes an empty bundle, so getBundle is non-null in both cases and callers test
        // isSuccessful instead.
        return new Response(true, bundle == null ? new Bundle() : bundle);
    }

    public static Response empty() {
        return new Response(false, new Bundle());
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "Response{successful=" + successful + ", bundle=" + bundle + "}";
    }
}
