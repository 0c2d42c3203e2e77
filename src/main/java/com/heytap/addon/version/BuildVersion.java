package com.heytap.addon.version;

import android.os.Build;

/**
 * A tool class to check current os version.
 *
 * @hide
 */
public final class BuildVersion {
    /**
     * Whether current Android version is Android 11 or later.
     */
    public static boolean isAndroid11OrLater() {
        // The wrappers use this check to choose the oplus classes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Whether current Android version is Android 10 or later.
     */
    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
