package com.heytap.lab.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    /**
     * Thin alias for Glide.get(context); it adds no state or caching.
     */
    public static Glide with(Context context) {
        return Glide.get(context);
    }
}
