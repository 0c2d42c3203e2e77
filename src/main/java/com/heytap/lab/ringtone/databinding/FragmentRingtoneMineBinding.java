/*
 * Declares five views of the ringtone mine fragment layout as public final fields, set once by the
 * protected constructor. It has no field for the layout root, which
 * FragmentRingtoneMineBindingImpl keeps privately.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.widget.COUILoadingView;
import com.garberex.appcompat.widget.navigation.COUINavigationView;
import com.heytap.lab.widgets.LabRecyclerView;

abstract public class FragmentRingtoneMineBinding extends ViewDataBinding {
  @NonNull
  public final View dividerLine;

  /**
   * Slot 2 in the Impl, the view with id ringtone_library_mask_layout.
   */
  @NonNull
  public final FrameLayout ringtoneLibraryMaskLayout;

  /**
   * The grid reads slot 1. The loading view reads slot 4 and the navigation view reads slot 3.
   */
  @NonNull
  public final LabRecyclerView ringtoneMineGrid;

  @NonNull
  public final COUILoadingView ringtoneMineLoading;

  @NonNull
  public final COUINavigationView ringtoneMineNavigationLabel;

  /**
   * Takes the five views but no root, so the Impl reads slot 0 itself.
   */
  protected FragmentRingtoneMineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerLine, FrameLayout ringtoneLibraryMaskLayout, LabRecyclerView ringtoneMineGrid, COUILoadingView ringtoneMineLoading,
      COUINavigationView ringtoneMineNavigationLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerLine = dividerLine;
    this.ringtoneLibraryMaskLayout = ringtoneLibraryMaskLayout;
    this.ringtoneMineGrid = ringtoneMineGrid;
    this.ringtoneMineLoading = ringtoneMineLoading;
    this.ringtoneMineNavigationLabel = ringtoneMineNavigationLabel;
  }
}
