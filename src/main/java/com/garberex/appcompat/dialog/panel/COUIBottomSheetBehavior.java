package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The behaviour of every bottom sheet's sheet (the string bottom_sheet_behavior names it).
 */
public class COUIBottomSheetBehavior extends BottomSheetBehavior<FrameLayout> {

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A drag of the sheet hides the keyboard, so the keyboard never covers the sheet as it moves.
     */
    public boolean shouldHideKeyboard() {
        return true;
    }

    /**
     * A PanelCallback declares nothing for the sheet to call, so the behaviour keeps none.
     */
    public void setPanelCallback(PanelCallback panelCallback) {
    }
}
