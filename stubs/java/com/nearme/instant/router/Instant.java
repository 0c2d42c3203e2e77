package com.nearme.instant.router;

import android.content.Context;

import com.nearme.instant.router.callback.Callback;

/**
 * Stand-in for the vendor's instant app platform entry (com.nearme.instant, not served; the
 * platform is a system app of the vendor's devices). This host has no such platform: it is never
 * installed, and a request is answered as not opened.
 */
public final class Instant {
    private Instant() {
    }

    public static boolean isInstantPlatformInstalled(Context context) {
        return false;
    }

    /** An instant app address: oaps:// or hap://. */
    public static boolean isInstantOapsUri(String uri) {
        return uri != null && (uri.startsWith("oaps://") || uri.startsWith("hap://"));
    }

    public static boolean isFitPltVersion(Context context, String uri) {
        return isInstantPlatformInstalled(context);
    }

    public static Builder createBuilder(String appId, String appKey) {
        return new Builder();
    }

    public static final class Builder {
        private Callback callback;

        public Builder setRequestUrl(String url) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Request build() {
            return new Request(callback);
        }
    }

    public static final class Request {
        private final Callback callback;

        Request(Callback callback) {
            this.callback = callback;
        }

        public void request(Context context) {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }
}
