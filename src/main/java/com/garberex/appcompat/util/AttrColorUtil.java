package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Attribute colours.
 */
public class AttrColorUtil {

    /**
     * The colour the context's theme gives the attribute, or defaultColor when it gives none.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defaultColor);
        array.recycle();
        return color;
    }
}
