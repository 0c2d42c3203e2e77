/*
 * Passes messages straight to android.util.Log; log formats its arguments with String.format and
 * writes at debug level.
 */
package com.heytap.epona.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
