/*
 * A CardView for layout XML: its constructor passes the context and attributes to CardView
 * unchanged.
 */
package com.garberex.appcompat.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The UI kit's card.
 */
public class COUICardView extends CardView {

    public COUICardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
