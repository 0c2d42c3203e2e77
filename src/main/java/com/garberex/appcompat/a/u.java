package com.garberex.appcompat.a;

import android.app.Activity;

import coui.support.appcompat.R;

/**
 * Theme per activity: gives each activity the kit's theme attributes.
 */
public class u {

    private static final u INSTANCE = new u();

    public static u jL() {
        return INSTANCE;
    }

    /**
     * Adds the kit's attribute values (COUIThemeOverlay) to the activity's theme; values the
     * activity's own theme sets are kept.
     */
    public void L(Activity activity) {
        activity.getTheme().applyStyle(R.style.COUIThemeOverlay, false);
    }
}
