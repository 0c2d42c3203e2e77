package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.widget.COUIButton;
import com.heytap.lab.widgets.LabRecyclerView;

/**
 * Holds the ringtone library fragment views. customLayout and maskLayout are both FrameLayouts, so
 * argument position is what keeps them apart.
 */
abstract public class FragmentRingtoneLibraryBinding extends ViewDataBinding {
  @NonNull
  public final View dividerLine;

  @NonNull
  public final COUIButton custom;

  @NonNull
  public final FrameLayout customLayout;

  @NonNull
  public final LabRecyclerView grid;

  @NonNull
  public final FrameLayout maskLayout;

  @NonNull
  public final ConstraintLayout root;

  /**
   * Parameter order is not alphabetical, since dividerLine precedes custom. The Impl's casts
   * follow this order exactly.
   */
  protected FragmentRingtoneLibraryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View dividerLine, COUIButton custom, FrameLayout customLayout,
      LabRecyclerView grid, FrameLayout maskLayout, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerLine = dividerLine;
    this.custom = custom;
    this.customLayout = customLayout;
    this.grid = grid;
    this.maskLayout = maskLayout;
    this.root = root;
  }
}
