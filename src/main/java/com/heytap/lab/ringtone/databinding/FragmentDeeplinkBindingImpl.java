/*
 * Builds the deeplink fragment binding. mapBindings gathers the root and six views with ids into a
 * seven-slot array. The private constructor casts them in the base's alphabetical parameter order,
 * so again from slot 6 comes first and title from slot 3 comes last. It then clears the root tag,
 * registers itself on the root and schedules a first pass, which only resets mDirtyFlags.
 */
package com.heytap.lab.ringtone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.R;
import com.heytap.lab.widgets.PercentProgress;

public class FragmentDeeplinkBindingImpl extends FragmentDeeplinkBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 until invalidateAll sets 0x1. executeBindings then clears it to 0.
   */
  private long mDirtyFlags = -1L;

  // maps view ids to their index in the bindings array
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bg_layout, 1);
    sViewsWithIds.put(R.id.layout_content, 2);
    sViewsWithIds.put(R.id.title, 3);
    sViewsWithIds.put(R.id.summary, 4);
    sViewsWithIds.put(R.id.percentProgress, 5);
    // The highest slot is 6, hence the count of 7 passed to mapBindings.
    sViewsWithIds.put(R.id.again, 6);
  }

  public FragmentDeeplinkBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private FragmentDeeplinkBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    super(bindingComponent, root, 0, (Button) bindings[6], (RelativeLayout) bindings[1], (LinearLayout) bindings[2], (PercentProgress) bindings[5], (RelativeLayout) bindings[0], (TextView) bindings[4], (TextView) bindings[3]
      );
    // root is slot 0, which mapBindings located by its tag. The tag is cleared once the field
    // holds the view.
    this.root.setTag(null);
    // Stores this binding on the root view so it can be retrieved from that view.
    setRootTag(root);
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
        // True after construction and after invalidateAll, false once executeBindings has run.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Accepts every variable id without storing anything, since this binding holds no variables.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observed field exists and changes never trigger a rebind.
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
