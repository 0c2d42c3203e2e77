/*
 * Holds shared settings and picks the platform package name, falling back to the legacy name from
 * FallbackPlatform when DeviceUtil reports the newer platform unavailable.
 */
package com.oplus.platform;

import com.oplus.platform.util.DeviceUtil;

public class PlatformInfo {
    public static int cacheSize = 40;
    public static long cacheTimeout = 7200000;

    public static String getPlatformPackage() {
        if (DeviceUtil.isPlatformAvailable()) {
            return "com.oplus.appplatform";
        }
        return (String) getFallbackPackage();
    }

    private static Object getFallbackPackage() {
        return FallbackPlatform.getLegacyPackage();
    }
}
