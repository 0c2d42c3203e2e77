package com.color.widget;

/**
 * Stand-in for an item of the device framework's grid view (com.color), which only the vendor's
 * system has.
 */
public class ColorItem {
}
