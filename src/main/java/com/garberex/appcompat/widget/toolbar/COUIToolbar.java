/*
 * Toolbar whose title text lives in one of two places: the toolbar's own title, or a centred
 * TextView added as a child. setTitle and getTitle route to whichever is active, depending on
 * whether the centred view exists, and setIsTitleCenterStyle moves the current text across when it
 * switches.
 */
package com.garberex.appcompat.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import coui.support.appcompat.R;

/**
 * A toolbar that can show its title centred.
 */
public class COUIToolbar extends Toolbar {

    private TextView centerTitleView;

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centred, the title is shown by a view in the middle of the toolbar instead of at its start.
     */
    public void setIsTitleCenterStyle(boolean center) {
        // Read before switching so the text comes from whichever holder has it now; turning
        // centring on while "Inbox" is shown moves "Inbox" into the new view.
        CharSequence title = getTitle();
        if (center && centerTitleView == null) {
            centerTitleView = new TextView(getContext());
            TextViewCompat.setTextAppearance(centerTitleView, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            addView(centerTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (!center && centerTitleView != null) {
            removeView(centerTitleView);
            centerTitleView = null;
        }
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (centerTitleView != null) {
            centerTitleView.setText(title);
            // Cleared so the text is not drawn twice, once at the start and once in the middle.
            super.setTitle(null);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return centerTitleView != null ? centerTitleView.getText() : super.getTitle();
    }
}
