package com.garberex.appcompat.util;

import android.app.Activity;

import coui.support.appcompat.R;

/**
 * Theme per activity: gives each activity the kit's theme attributes.
 */
public class ThemeOverlayUtil {

    private static final ThemeOverlayUtil INSTANCE = new ThemeOverlayUtil();

    public static ThemeOverlayUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the kit's attribute values (COUIThemeOverlay) to the activity's theme; values the
     * activity's own theme sets are kept.
     */
    public void applyThemeOverlay(Activity activity) {
        activity.getTheme().applyStyle(R.style.COUIThemeOverlay, false);
    }
}
