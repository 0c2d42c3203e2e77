package com.garberex.appcompat.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The UI kit's tab bar; its tabs are of type COUITab.
 */
public class COUITabLayout extends TabLayout {

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Tab createTabFromPool() {
        return new COUITab();
    }

    /**
     * A tab.
     */
    public static class COUITab extends Tab {

        /** Sets the tab's text. */
        public COUITab setTitle(CharSequence text) {
            setText(text);
            return this;
        }
    }
}
