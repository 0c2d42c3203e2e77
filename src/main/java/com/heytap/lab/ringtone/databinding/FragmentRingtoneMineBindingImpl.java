/*
 * Builds the ringtone mine fragment binding. mapBindings collects six slots, and the private
 * constructor passes slots 1 to 5 to the base constructor. It keeps slot 0, the root, in its own
 * rootLayout field, then clears the root's tag and registers itself on the root. Finally it
 * requests a pass that only resets mDirtyFlags, since nothing is bound or observed.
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

import com.garberex.appcompat.widget.COUILoadingView;
import com.garberex.appcompat.widget.navigation.COUINavigationView;
import com.heytap.lab.ringtone.R;
import com.heytap.lab.widgets.LabRecyclerView;

public class FragmentRingtoneMineBindingImpl extends FragmentRingtoneMineBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 at first, 0x1 after the constructor's invalidateAll, and 0 once executeBindings runs.
   */
  private long mDirtyFlags = -1L;

  // root view of the layout, not exposed by the binding
  @NonNull
  private final ConstraintLayout rootLayout;

  // maps view ids to their index in the bindings array
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ringtone_mine_grid, 1);
    sViewsWithIds.put(R.id.ringtone_library_mask_layout, 2);
    sViewsWithIds.put(R.id.ringtone_mine_navigation_label, 3);
    sViewsWithIds.put(R.id.ringtone_mine_loading, 4);
    // Ids fill slots 1 to 5. Slot 0 is the root, which mapBindings places by its tag.
    sViewsWithIds.put(R.id.divider_line, 5);
  }

  public FragmentRingtoneMineBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 is the highest slot, 5, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentRingtoneMineBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    // Slot 0 is skipped here because the base constructor has no root parameter.
    super(bindingComponent, root, 0, (View) bindings[5], (FrameLayout) bindings[2], (LabRecyclerView) bindings[1], (COUILoadingView) bindings[4], (COUINavigationView) bindings[3]
      );
    // A final field, so it can only be set in this constructor. It must be assigned before the
    // next line dereferences it.
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the tag mapBindings used to find this root, now that the field holds the view.
    this.rootLayout.setTag(null);
    // Stores this binding on the root view so it can be recovered from that view.
    setRootTag(root);
    // Sets the flag to 0x1 and schedules the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings rather than running it inline.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Trace: 0x1 after construction returns true. After executeBindings writes 0, this returns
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
      // No variables exist, so every id is accepted, nothing is stored and the result is true.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so field changes never request a rebind.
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
