package com.garberex.appcompat.util;

import android.content.res.ColorStateList;

/**
 * Colour state lists.
 */
public class ColorStateListUtil {

    /**
     * disabledColor while the view is disabled, normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabledColor, normalColor});
    }
}
