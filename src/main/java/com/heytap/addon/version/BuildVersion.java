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
        // API level 30 is Android 11; the wrappers use this check to choose the oplus classes.
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Whether current Android version is Android 10 or later.
     */
    public static boolean isAndroid10OrLater() {
        // API level 29 is Android 10.
        return Build.VERSION.SDK_INT >= 29;
    }
}
