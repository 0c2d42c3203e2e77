/*
 * Declares the two views of the dispatch activity layout as public final fields. The protected
 * constructor sets them once, and ActivityDispatchBindingImpl calls it with views cast from its
 * mapped array.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

abstract public class ActivityDispatchBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentView;

  @NonNull
  public final ConstraintLayout rootLayout;

  protected ActivityDispatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentView, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    // The Impl passes slot 1 here and slot 0, the layout's root, as rootLayout.
    this.contentView = contentView;
    this.rootLayout = rootLayout;
  }
}
