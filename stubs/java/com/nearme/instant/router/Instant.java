package com.nearme.instant.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nearme.instant.router.callback.Callback;

/**
 * Stand-in for the vendor's instant-app SDK (com.nearme.instant, not served) and the instant-app
 * platform behind it (a system app of the vendor's devices, not rebuilt here). A hap:// link is
 * opened in the platform app when that is installed; the outcome goes to the request's callback.
 */
public final class Instant {
    public static final String PLATFORM_PACKAGE = "com.nearme.instant.platform";

    private Instant() {
    }

    public static boolean isInstantPlatformInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLATFORM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstantOapsUri(String uri) {
        Uri parsed = Uri.parse(uri);
        return "hap".equals(parsed.getScheme()) && !TextUtils.isEmpty(parsed.getAuthority());
    }

    /** The platform installed runs every hap:// link. */
    public static boolean isFitPltVersion(Context context, String uri) {
        return isInstantPlatformInstalled(context);
    }

    public static Builder createBuilder(String appId, String appKey) {
        return new Builder();
    }

    public static final class Builder {
        private String url;
        private Callback callback;

        public Builder setRequestUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Request build() {
            return new Request(url, callback);
        }
    }

    public static final class Request {
        private final String url;
        private final Callback callback;

        Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }

        /** Opens the link in the platform app. */
        public void request(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setPackage(PLATFORM_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean opened = intent.resolveActivity(context.getPackageManager()) != null;
            if (opened) {
                context.startActivity(intent);
            }
            if (callback != null) {
                callback.onResponse(opened);
            }
        }
    }
}
