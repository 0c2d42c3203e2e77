package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The alert dialog's button bar: side by side, or stacked with the negative button last.
 */
public class COUIButtonBarLayout extends LinearLayout {

    private int verNegButVerPaddingOffset;

    public COUIButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extra top and bottom padding of the negative button when the buttons are stacked.
     */
    public void setVerNegButVerPaddingOffset(int offset) {
        verNegButVerPaddingOffset = offset;
    }

    public void setForceVertical(boolean forceVertical) {
        setOrientation(forceVertical ? VERTICAL : HORIZONTAL);
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = forceVertical ? LayoutParams.MATCH_PARENT : 0;
            lp.weight = forceVertical ? 0 : 1;
        }
        View negative = findViewById(android.R.id.button2);
        if (forceVertical && negative != null) {
            removeView(negative);
            addView(negative);
            negative.setPaddingRelative(negative.getPaddingStart(),
                    negative.getPaddingTop() + verNegButVerPaddingOffset,
                    negative.getPaddingEnd(),
                    negative.getPaddingBottom() + verNegButVerPaddingOffset);
        }
    }
}
