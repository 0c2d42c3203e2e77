/*
 * An indeterminate ProgressBar built with the platform progressBarStyle, so every instance spins
 * without a progress value.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A turning loading indicator.
 */
public class COUILoadingView extends ProgressBar {

    public COUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
