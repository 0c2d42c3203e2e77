/*
 * Read-only data for one popup list row: an icon drawable, a title, checkbox state, an enabled
 * flag and a red-dot point number. The shorter constructors chain down to the six-argument one,
 * setting checkable and checked to false and, unless given, the point number to -1.
 */
package com.garberex.appcompat.widget.popupwindow;

import android.graphics.drawable.Drawable;

/**
 * PopupList的item
 */

public class PopupListItem {

    private int mIconId;
    private Drawable mIcon;
    private String mTitle;
    private boolean checkable;
    private boolean checked;
    private boolean enabled;
    private int pointNumber = -1;

    /**
     * The adapter's bindRedDot maps pointNumber -1 to point mode 0, 0 to mode 1 with the dot
     * shown, and any other value to mode 2 with the dot shown.
     */
    public PopupListItem(Drawable icon, String title, boolean checkable, boolean checked, int pointNumber, boolean enabled) {
        this.mIcon = icon;
        this.mTitle = title;
        this.checkable = checkable;
        this.checked = checked;
        this.enabled = enabled;
        this.pointNumber = pointNumber;
    }

    public PopupListItem(String title, boolean enabled) {
        // The icon is null here, so the adapter hides the icon view and uses the no-icon title
        // margins.
        this(null, title, enabled);
    }

    public PopupListItem(Drawable icon, String title, boolean enabled) {
        this(icon, title, enabled, -1);
    }

    public PopupListItem(Drawable icon, String title, boolean enabled, int pointNumber) {
        this(icon, title, false, false, pointNumber, enabled);
    }

    public int getIconId() {
        return mIconId;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPointNumber() {
        return pointNumber;
    }
}
