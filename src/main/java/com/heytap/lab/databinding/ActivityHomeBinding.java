/*
 * Holds typed references to the nine views of the home activity layout, among them a content
 * FrameLayout, a LabSlideView, a FacePopupSlider, two HomeVerticalTextView labels and two
 * ImageViews. A subclass locates the views and passes them to the protected constructor, which
 * stores each one in a final field.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.widget.FacePopupSlider;
import com.heytap.lab.widget.HomeVerticalTextView;
import com.heytap.lab.widget.LabSlideView;

public abstract class ActivityHomeBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentView;

  @NonNull
  public final FacePopupSlider facePopupSlider;

  @NonNull
  public final RelativeLayout layoutLeftbar;

  @NonNull
  public final HomeVerticalTextView logo;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final LabSlideView slideView;

  @NonNull
  public final HomeVerticalTextView totalCount;

  @NonNull
  public final ImageView whiteDot;

  /**
   * Parameters are matched by position and repeat types: logo and totalCount are both
   * HomeVerticalTextView, and settings and whiteDot are both ImageView, so swapping a pair still
   * compiles but binds the wrong view.
   */
  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentView, FacePopupSlider facePopupSlider, RelativeLayout layoutLeftbar,
      HomeVerticalTextView logo, ConstraintLayout rootLayout, ImageView settings,
      LabSlideView slideView, HomeVerticalTextView totalCount, ImageView whiteDot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.facePopupSlider = facePopupSlider;
    this.layoutLeftbar = layoutLeftbar;
    this.logo = logo;
    this.rootLayout = rootLayout;
    this.settings = settings;
    this.slideView = slideView;
    this.totalCount = totalCount;
    this.whiteDot = whiteDot;
  }
}
