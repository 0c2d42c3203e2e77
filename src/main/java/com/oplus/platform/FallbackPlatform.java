/*
 * Provides the fixed legacy platform package name used when the newer platform is unavailable.
 */
package com.oplus.platform;

public class FallbackPlatform {
    public static Object getLegacyPackage() {
        return "com.heytap.appplatform";
    }
}
