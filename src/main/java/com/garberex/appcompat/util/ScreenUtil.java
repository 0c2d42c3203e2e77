package com.garberex.appcompat.util;

import android.app.Activity;

public class ScreenUtil {

    /**
     * True on screens whose smallest width is 600 dp or more (tablets).
     */
    public static boolean isLargeScreen(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
