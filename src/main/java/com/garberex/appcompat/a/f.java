package com.garberex.appcompat.a;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Attribute colours.
 */
public class f {

    /**
     * The colour the context's theme gives the attribute, or defaultColor when it gives none.
     */
    public static int a(Context context, int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defaultColor);
        array.recycle();
        return color;
    }
}
