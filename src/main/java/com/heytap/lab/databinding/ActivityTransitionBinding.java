/*
 * Holds typed references to the ten views of the transition activity layout: three text views,
 * start and end images, a loading animation view, and the layouts around them. A subclass locates
 * the views and passes them in, and each is stored once in a final field.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

public abstract class ActivityTransitionBinding extends ViewDataBinding {
  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView cardType;

  @NonNull
  public final ImageView endView;

  @NonNull
  public final TextView goOtherApp;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EffectiveAnimationView loadingView;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView startView;

  @NonNull
  public final RelativeLayout titleSummary;

  /**
   * Parameters are matched by position and several types repeat: there are three TextViews and
   * three RelativeLayouts, so an order change binds the wrong view without a compile error.
   */
  protected ActivityTransitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cardTitle, TextView cardType, ImageView endView, TextView goOtherApp,
      RelativeLayout imageLayout, LinearLayout contentLayout, EffectiveAnimationView loadingView,
      RelativeLayout rootLayout, ImageView startView, RelativeLayout titleSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardTitle = cardTitle;
    this.cardType = cardType;
    this.endView = endView;
    this.goOtherApp = goOtherApp;
    this.imageLayout = imageLayout;
    this.contentLayout = contentLayout;
    this.loadingView = loadingView;
    this.rootLayout = rootLayout;
    this.startView = startView;
    this.titleSummary = titleSummary;
  }
}
