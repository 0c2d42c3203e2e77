/*
 * Holds typed references to the six views of the dispatch fragment layout: two TextViews, a
 * content LinearLayout, a loading animation view and two RelativeLayouts, one of them the root. A
 * subclass locates the views and passes them in.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

public abstract class FragmentDispatchBinding extends ViewDataBinding {
  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView cardType;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EffectiveAnimationView loadingView;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout titleSummary;

  /**
   * Parameters are matched by position and types repeat: cardTitle and cardType are both TextView,
   * and rootLayout and titleSummary are both RelativeLayout.
   */
  protected FragmentDispatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cardTitle, TextView cardType, LinearLayout contentLayout,
      EffectiveAnimationView loadingView, RelativeLayout rootLayout, RelativeLayout titleSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardTitle = cardTitle;
    this.cardType = cardType;
    this.contentLayout = contentLayout;
    this.loadingView = loadingView;
    this.rootLayout = rootLayout;
    this.titleSummary = titleSummary;
  }
}
