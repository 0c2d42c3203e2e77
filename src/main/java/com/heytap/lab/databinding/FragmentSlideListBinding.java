package com.heytap.lab.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.widget.SlideRecyclerView;

/**
 * Views of the slide list fragment layout. layoutContent and rootLayout are both RelativeLayouts,
 * so their argument order must be kept.
 */
public abstract class FragmentSlideListBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final SlideRecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rootLayout;

  protected FragmentSlideListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layoutContent, SlideRecyclerView recyclerView, RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutContent = layoutContent;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }
}
