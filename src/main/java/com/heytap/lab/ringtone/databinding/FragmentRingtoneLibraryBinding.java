package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.widget.COUIButton;
import com.heytap.lab.widgets.LabRecyclerView;

/**
 * Holds the ringtone library fragment views. ringtoneLibraryCustomLayout and ringtoneLibraryMaskLayout are both FrameLayouts, so
 * argument position is what keeps them apart.
 */
abstract public class FragmentRingtoneLibraryBinding extends ViewDataBinding {
  @NonNull
  public final View dividerLine;

  @NonNull
  public final COUIButton ringtoneLibraryCustom;

  @NonNull
  public final FrameLayout ringtoneLibraryCustomLayout;

  @NonNull
  public final LabRecyclerView ringtoneLibraryGrid;

  @NonNull
  public final FrameLayout ringtoneLibraryMaskLayout;

  @NonNull
  public final ConstraintLayout root;

  /**
   * Parameter order is not alphabetical, since dividerLine precedes ringtoneLibraryCustom. The Impl's casts
   * follow this order exactly.
   */
  protected FragmentRingtoneLibraryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View dividerLine, COUIButton ringtoneLibraryCustom, FrameLayout ringtoneLibraryCustomLayout,
      LabRecyclerView ringtoneLibraryGrid, FrameLayout ringtoneLibraryMaskLayout, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerLine = dividerLine;
    this.ringtoneLibraryCustom = ringtoneLibraryCustom;
    this.ringtoneLibraryCustomLayout = ringtoneLibraryCustomLayout;
    this.ringtoneLibraryGrid = ringtoneLibraryGrid;
    this.ringtoneLibraryMaskLayout = ringtoneLibraryMaskLayout;
    this.root = root;
  }
}
