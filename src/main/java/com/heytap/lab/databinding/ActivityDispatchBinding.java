/*
 * Holds typed references to the two views of the dispatch activity layout: a FrameLayout content
 * container and the ConstraintLayout root. A subclass locates both views and passes them to the
 * constructor.
 */
package com.heytap.lab.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityDispatchBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentView;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Views are matched by parameter position, and each is stored once in a final field.
   */
  protected ActivityDispatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentView, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.rootLayout = rootLayout;
  }
}
