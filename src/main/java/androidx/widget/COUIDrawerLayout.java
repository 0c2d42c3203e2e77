/*
 * A DrawerLayout subclass with only the (Context, AttributeSet) constructor, which layout
 * inflation calls; it adds no behaviour.
 */
package androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The UI kit's drawer layout.
 */
public class COUIDrawerLayout extends DrawerLayout {

    public COUIDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
