package com.garberex.appcompat.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The UI kit's bottom navigation bar: a menu of items.
 */
public class COUINavigationView extends BottomNavigationView {

    public COUINavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
