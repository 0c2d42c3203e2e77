package com.garberex.appcompat.util;

import android.os.Build;
import android.view.View;

public class ViewUtil {

    /**
     * Whether the system may darken the view in force-dark mode (Android 10 and later).
     */
    public static void setForceDarkAllowed(View view, boolean allowed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowed);
        }
    }
}
