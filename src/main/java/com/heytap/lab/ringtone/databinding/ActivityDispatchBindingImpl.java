/*
 * Builds the dispatch activity binding in two steps. The public constructor has mapBindings walk
 * the root view into a two-slot array. The private constructor casts slot 1 to contentView and
 * slot 0 to rootLayout, clears the root's tag, registers the binding on the root and marks it
 * dirty. With no variables or observed fields, each rebind only resets mDirtyFlags.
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

import com.heytap.lab.ringtone.R;

public class ActivityDispatchBindingImpl extends ActivityDispatchBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts as -1 with every bit set. The constructor's invalidateAll narrows it to 0x1, and
   * executeBindings brings it to 0.
   */
  private long mDirtyFlags = -1L;

  // maps view ids to their index in the bindings array
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 has no entry here. mapBindings fills it from the root's layout tag, which the
    // constructor then clears.
    sViewsWithIds.put(R.id.content_view, 1);
  }

  public ActivityDispatchBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 2 is one past the highest slot, 1, so both contentView and the root fit.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ActivityDispatchBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[1], (ConstraintLayout) bindings[0]
      );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
