/*
 * Builds the dispatch ringtone fragment binding. mapBindings collects the root and five views with
 * ids into a six-slot array. The private constructor passes the slots in the base's parameter
 * order, starting with cardTitle from slot 4. It then clears the root's tag, registers the binding
 * on the root and schedules a pass that, with no variables, only zeroes mDirtyFlags.
 */
package com.heytap.lab.ringtone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;
import com.heytap.lab.ringtone.R;

public class FragmentDispatchRingtoneBindingImpl extends FragmentDispatchRingtoneBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 at first, then 0x1 after the constructor's invalidateAll, then 0 after executeBindings.
   */
  private long mDirtyFlags = -1L;

  // maps view ids to their index in the bindings array
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_content, 1);
    sViewsWithIds.put(R.id.loadingView, 2);
    sViewsWithIds.put(R.id.title_summary, 3);
    sViewsWithIds.put(R.id.card_title, 4);
    // The highest slot is 5, so mapBindings is asked for 6 entries, with slot 0 kept for the root.
    sViewsWithIds.put(R.id.card_type, 5);
  }

  public FragmentDispatchRingtoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentDispatchRingtoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    // loadingView reads slot 2, the entry for R.id.loadingView, and layoutContent reads slot 1.
    super(bindingComponent, root, 0, (TextView) bindings[4], (TextView) bindings[5], (LinearLayout) bindings[1], (EffectiveAnimationView) bindings[2], (RelativeLayout) bindings[0], (RelativeLayout) bindings[3]
      );
    // Slot 0 was found through the root's tag. The tag is cleared now that root holds the view.
    this.root.setTag(null);
    // Stores this binding on the root so it can be looked up from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings for later, not inline.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Nonzero flags mean a pass is still owed.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // No variables exist, so every id returns true and nothing is kept.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so nothing here can mark the binding dirty.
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
