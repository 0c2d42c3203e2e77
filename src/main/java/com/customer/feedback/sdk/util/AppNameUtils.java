package com.customer.feedback.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppNameUtils {
    /**
     * The label the system shows for the app, or "" when it can't be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            LogUtil.e("AppNameUtils", "getAppName " + e.getMessage());
            return "";
        }
    }
}
