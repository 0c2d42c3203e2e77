/*
 * Holds one grid item in both platform forms; OplusGridView reads the oplus one on Android 11 or
 * later and the color one otherwise, so callers must set the one for the running version.
 */
package com.heytap.addon.widget;

import com.color.widget.ColorItem;
import com.oplus.widget.OplusItem;

/**
 * Oplus grid item info wrapper.
 * */
public class GridItemInfo {
    private OplusItem oplusItem;
    private ColorItem colorItem;

    public OplusItem getOplusItem() {
        return oplusItem;
    }

    public ColorItem getColorItem() {
        return colorItem;
    }

    public void setOplusItem(OplusItem oplusItem) {
        this.oplusItem = oplusItem;
    }

    public void setColorItem(ColorItem colorItem) {
        this.colorItem = colorItem;
    }
}
