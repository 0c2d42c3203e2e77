package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Dark mode.
 */
public class DarkModeUtil {

    /**
     * True when the context's configuration is in night mode.
     */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
