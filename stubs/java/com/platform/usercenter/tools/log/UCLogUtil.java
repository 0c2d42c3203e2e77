package com.platform.usercenter.tools.log;

import android.util.Log;

/**
 * Stand-in for the vendor account library's logger.
 */
public class UCLogUtil {
    public static void i(String msg) {
        Log.i("UCLogUtil", msg);
    }
}
