package com.oplus.platform.util;

import android.os.Build;

/**
 * Stand-in for the vendor's device check of its app platform: the device framework of Android 11
 * or later (the generation the addon wrappers call com.oplus) carries com.oplus.appplatform.
 */
public class DeviceUtil {
    public static boolean isPlatformAvailable() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
