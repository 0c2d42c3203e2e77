package com.garberex.appcompat.a;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Dark mode.
 */
public class g {

    /**
     * True when the context's configuration is in night mode.
     */
    public static boolean B(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
