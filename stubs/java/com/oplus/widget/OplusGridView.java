package com.oplus.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the device framework's grid view of app items (com.oplus), which only the vendor's
 * system has: a plain view that draws no items.
 */
public class OplusGridView extends View {
    public OplusGridView(Context context) {
        super(context);
    }

    public void setAppInfo(OplusItem[][] appInfo) {
    }
}
