package com.garberex.appcompat.util;

/**
 * Version of the vendor's OS.
 */
public class OsVersionUtil {

    /**
     * The OS version code; 0 where the device runs no OS version of the vendor, as here.
     */
    public static int getOSVersionCode() {
        return 0;
    }
}
