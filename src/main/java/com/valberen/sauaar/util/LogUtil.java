/*
 * Sends debug-level messages to the Android log under the caller's tag.
 */
package com.valberen.sauaar.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
