package com.oplus.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the vendor app platform's signature helper: the first signing certificate of an
 * installed package as text, "" when it can't be read.
 */
public class SignatureUtil {
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return info.signatures == null || info.signatures.length == 0
                    ? "" : info.signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }
}
