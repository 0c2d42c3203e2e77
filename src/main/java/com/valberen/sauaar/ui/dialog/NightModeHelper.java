package com.valberen.sauaar.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Makes the app follow the system's night mode, as the update client does before it relaunches
 * the app.
 */
public class NightModeHelper {
    public NightModeHelper(Context context) {
    }

    public void apply() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
