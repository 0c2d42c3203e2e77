/*
 * Static helpers for the seek bar code: a few colour constants, a lookup of a ColorStateList
 * against a view's current drawable state with a fallback colour, and a hit test for touch events.
 */
package com.garberex.appcompat.widget.seekbar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarViewUtils {

    static final int shadowColor = Color.argb(12, 0, 0, 0);
    static final int hintColor = Color.parseColor("#4D4D4D");
    static final int lightOverlayColor = Color.argb(76, 255, 255, 255);

    /**
     * A null list gives defaultColor; otherwise the colour for the view's state is returned, with
     * defaultColor used when no state matches.
     */
    static int resolveColor(View v, ColorStateList colorStateList, int defaultColor) {
        if (colorStateList == null) {
            return defaultColor;
        }
        return colorStateList.getColorForState(v.getDrawableState(), defaultColor);
    }

    static int resolveDefaultColor(View v, ColorStateList colorStateList) {
        return resolveColor(v, colorStateList, shadowColor);
    }

    /**
     * Only x is kept inside the horizontal padding, while y may span the full height. For example,
     * with width 200 and 20 px of padding on each side, x 10 is outside and x 100 is inside.
     */
    static boolean isInsideView(MotionEvent event, View v) {
        final float x = event.getX();
        final float y = event.getY();
        return x >= v.getPaddingLeft() && x <= v.getWidth() - v.getPaddingRight()
                && y >= 0 && y <= v.getHeight();
    }
}
