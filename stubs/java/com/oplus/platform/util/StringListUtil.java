package com.oplus.platform.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor app platform's list helper: the trimmed, non-empty items of a text
 * split on a separator.
 */
public class StringListUtil {
    public static List<String> split(String text, String separator) {
        List<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        for (String item : text.split(java.util.regex.Pattern.quote(separator))) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
