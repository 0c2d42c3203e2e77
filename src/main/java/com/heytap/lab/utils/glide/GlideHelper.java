package com.heytap.lab.utils.glide;

import android.content.Context;

public final class GlideHelper {

    /**
     * Thin alias for c_2.k(context); it adds no state or caching.
     */
    public static com.bumptech.glide.c_2 with(Context context) {
        return com.bumptech.glide.c_2.k(context);
    }
}
