package com.oplus.widget;

/**
 * Stand-in for an item of the device framework's grid view (com.oplus), which only the vendor's
 * system has.
 */
public class OplusItem {
}
