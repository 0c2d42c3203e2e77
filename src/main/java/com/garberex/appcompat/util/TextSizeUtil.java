package com.garberex.appcompat.util;

public class TextSizeUtil {

    /**
     * Scales a text size by the user's font scale, up to the scale allowed at the given level:
     * 1 + 0.15 per level (level 2 allows 1.3, level 4 allows 1.6). Smaller scales apply fully.
     */
    public static float getScaledTextSize(float size, float fontScale, int level) {
        return size * Math.min(fontScale, 1f + 0.15f * level);
    }
}
