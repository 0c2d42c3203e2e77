package com.oplus.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the vendor app platform's package helper: the state of an installed package as
 * its version and last update time, "" when it isn't installed.
 */
public class PackageUtil {
    public static String getPackageState(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.getLongVersionCode() + "@" + info.lastUpdateTime;
        } catch (Exception e) {
            return "";
        }
    }
}
