/*
 * A view that only carries a tab's declaration from XML. Its text, icon and layout resource id are
 * read once from the COUITabItem styleable into final, package-visible fields when the view is
 * constructed.
 */
package com.garberex.appcompat.widget.tablayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;

import coui.support.appcompat.R;

/**
 * COUI tab item, provide layout,title and icon for tabLayout.
 *
 */

public final class COUITabItem extends View {
  final CharSequence mText;
  final Drawable mIcon;
  final int layoutResId;

  public COUITabItem(Context context) {
    this(context, null);
  }

  public COUITabItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    TintTypedArray array =
        TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.COUITabItem);
    mText = array.getText(R.styleable.COUITabItem_android_text);
    mIcon = array.getDrawable(R.styleable.COUITabItem_android_icon);
    // This is 0 when the XML sets no layout attribute.
    layoutResId = array.getResourceId(R.styleable.COUITabItem_android_layout, 0);
    // Recycling is safe here because every value has already been copied into the fields.
    array.recycle();
  }
}
