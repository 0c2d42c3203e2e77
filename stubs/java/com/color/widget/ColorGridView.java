package com.color.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the device framework's grid view of app items (com.color), which only the vendor's
 * system has: a plain view that draws no items.
 */
public class ColorGridView extends View {
    public ColorGridView(Context context) {
        super(context);
    }

    public void setAppInfo(ColorItem[][] appInfo) {
    }
}
