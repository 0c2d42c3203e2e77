/*
 * Holds the home fragment's ViewPager2 and a ViewStubProxy for its loading stub, which stands in
 * for the stub both before and after it is inflated. A subclass builds both and passes them in.
 */
package com.heytap.lab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final ViewStubProxy loadingStub;

  @NonNull
  public final ViewPager2 viewPager;

  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewStubProxy loadingStub, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingStub = loadingStub;
    this.viewPager = viewPager;
  }
}
