/*
 * Declares the six views of the dispatch ringtone fragment layout as public final fields. They are
 * set once by the protected constructor, which FragmentDispatchRingtoneBindingImpl calls with cast
 * slots.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

abstract public class FragmentDispatchRingtoneBinding extends ViewDataBinding {
  /**
   * cardTitle (slot 4) and cardType (slot 5) are both TextViews, so only argument position keeps
   * them apart.
   */
  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView cardType;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final EffectiveAnimationView loadingView;

  /**
   * Slot 0, the layout's root. titleSummary from slot 3 shares its RelativeLayout type.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final RelativeLayout titleSummary;

  protected FragmentDispatchRingtoneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cardTitle, TextView cardType, LinearLayout layoutContent,
      EffectiveAnimationView loadingView, RelativeLayout root, RelativeLayout titleSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardTitle = cardTitle;
    this.cardType = cardType;
    this.layoutContent = layoutContent;
    this.loadingView = loadingView;
    this.root = root;
    this.titleSummary = titleSummary;
  }
}
