package com.nearme.instant.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nearme.instant.router.callback.Callback;

/**
 * Stand-in for the vendor's instant app platform SDK (not served; the platform is a system app
 * of the vendor's devices): it checks that the platform is installed and hands it an OAPS
 * request to open.
 */
public final class Instant {
    static final String PLATFORM_PACKAGE = "com.nearme.instant.platform";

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
        String scheme = Uri.parse(uri).getScheme();
        return "hap".equals(scheme) || "oaps".equals(scheme);
    }

    public static boolean isFitPltVersion(Context context, String uri) {
        return isInstantPlatformInstalled(context);
    }

    public static Builder createBuilder(String appId, String key) {
        return new Builder();
    }

    public static final class Builder {
        private String url;

        public Builder setRequestUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCallback(Callback callback) {
            return this;
        }

        public Request build() {
            return new Request(url);
        }
    }

    public static final class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void request(Context context) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setPackage(PLATFORM_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
