/*
 * Caps the width a LinearLayout may take at maxWidth while its measure rules stay the same; a
 * value of 0 or below leaves the width uncapped.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout no wider than its maximum width (0 = no maximum).
 */
public class COUIMaxLinearLayout extends LinearLayout {

    private int maxWidth;

    public COUIMaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the value; it takes effect at the next measure pass, because this setter does
     * not request one.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded width, or one above the cap, is replaced by AT_MOST maxWidth. For example,
        // a parent offering EXACTLY 1080 with a cap of 720 measures the children within 720, so
        // the layout may end up narrower than 720.
        if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(widthMeasureSpec) > maxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
