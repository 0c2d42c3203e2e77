/*
 * Keeps one application context for the whole process. The first init call stores it and later
 * calls are ignored. getContext returns null until init has run.
 */
package com.heytap.nearx.track.internal;

import android.content.Context;

public class ContextHolder {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
