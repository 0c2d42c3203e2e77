/*
 * Builds the ringtone library fragment binding. mapBindings collects the root and five views with
 * ids into a six-slot array. The private constructor casts them in the base class's parameter
 * order, which begins with dividerLine from slot 5. Once the fields are set it clears the root's
 * tag, registers the binding on the root and schedules a pass that only zeroes mDirtyFlags.
 */
package com.heytap.lab.ringtone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.widget.COUIButton;
import com.heytap.lab.ringtone.R;
import com.heytap.lab.widgets.LabRecyclerView;

public class FragmentRingtoneLibraryBindingImpl extends FragmentRingtoneLibraryBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 until the constructor's invalidateAll sets 0x1. executeBindings resets it to 0.
   */
  private long mDirtyFlags = -1L;

  // maps view ids to their index in the bindings array
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The grid takes slot 1. Slot 0 is left to the root, which mapBindings places by its tag.
    sViewsWithIds.put(R.id.ringtone_library_grid, 1);
    sViewsWithIds.put(R.id.ringtone_library_custom_layout, 2);
    sViewsWithIds.put(R.id.ringtone_library_mask_layout, 3);
    sViewsWithIds.put(R.id.ringtone_library_custom, 4);
    // The highest slot is 5, so the array built below has 6 entries.
    sViewsWithIds.put(R.id.divider_line, 5);
  }

  public FragmentRingtoneLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 is the highest mapped slot plus one. Adding an id at slot 6 would require raising it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentRingtoneLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    // ringtoneLibraryCustomLayout reads slot 2 and ringtoneLibraryMaskLayout slot 3. Both are FrameLayouts, so a swap would
    // compile but bind the wrong views.
    super(bindingComponent, root, 0, (View) bindings[5], (COUIButton) bindings[4], (FrameLayout) bindings[2], (LabRecyclerView) bindings[1], (FrameLayout) bindings[3], (ConstraintLayout) bindings[0]
      );
    // root is slot 0, found by tag, and the tag is cleared once the field holds it.
    this.root.setTag(null);
    // Registers this binding on the root view for later lookup from that view.
    setRootTag(root);
    // Sets the flag to 0x1 and schedules the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings rather than running it now.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Trace: 0x1 after construction returns true. After executeBindings stores 0, this returns
        // false.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // No variables are held, so any id is accepted, ignored and reported as set.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so this never asks for a rebind.
    return false;
  }

  // no bound variables, so binding only clears the dirty flags
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
