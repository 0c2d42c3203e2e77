/*
 * Builds the ringtone screen binding. The public constructor has mapBindings walk the inflated
 * tree into a 32-slot array, with sViewsWithIds placing 31 views with ids into slots 1 to 31. The
 * private constructor casts each slot into the matching base-class parameter. It then clears the
 * root's tag, registers the binding on the root and requests a rebind. Because nothing is bound,
 * each rebind only zeroes mDirtyFlags.
 */
package com.heytap.lab.ringtone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import androidx.widget.COUIDrawerLayout;

import com.garberex.appcompat.widget.cardview.COUICardView;
import com.garberex.appcompat.widget.tablayout.COUITabLayout;
import com.heytap.lab.ringtone.R;
import com.heytap.lab.ringtone.view.ContentView;
import com.heytap.lab.ringtone.view.EditView;
import com.heytap.lab.ringtone.view.SpeedView;
import com.heytap.lab.ringtone.view.VolumeView;
import com.heytap.lab.widgets.LabButton;

public class ActivityRingtoneBindingImpl extends ActivityRingtoneBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts at -1 with all bits set. invalidateAll narrows it to 0x1 and executeBindings clears it,
   * so it is nonzero while a pass is owed.
   */
  private long mDirtyFlags = -1L;

  // maps view ids to their index in the bindings array
  static {
    // There are no include tags, so mapBindings has no included bindings to create.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots start at 1 because slot 0 holds the root view, which mapBindings places by its tag.
    sViewsWithIds.put(R.id.ringtone_drawer_root, 1);
    sViewsWithIds.put(R.id.ringtone_root, 2);
    sViewsWithIds.put(R.id.ringtone_content, 3);
    sViewsWithIds.put(R.id.ringtone_nav, 4);
    sViewsWithIds.put(R.id.ringtone_nav_left, 5);
    sViewsWithIds.put(R.id.ringtone_nav_right, 6);
    sViewsWithIds.put(R.id.ringtone_nav_separator, 7);
    sViewsWithIds.put(R.id.ringtone_edit_edit, 8);
    sViewsWithIds.put(R.id.ringtone_edit_speed, 9);
    sViewsWithIds.put(R.id.ringtone_edit_volume, 10);
    sViewsWithIds.put(R.id.ringtone_content_nav, 11);
    sViewsWithIds.put(R.id.ringtone_edit_choose, 12);
    sViewsWithIds.put(R.id.ringtone_ll_choose, 13);
    sViewsWithIds.put(R.id.ringtone_choose, 14);
    sViewsWithIds.put(R.id.ringtone_txt_choose, 15);
    sViewsWithIds.put(R.id.ringtone_type, 16);
    sViewsWithIds.put(R.id.ringtone_txt_type, 17);
    sViewsWithIds.put(R.id.ringtone_ll_record, 18);
    sViewsWithIds.put(R.id.ringtone_start_record, 19);
    sViewsWithIds.put(R.id.ringtone_txt_start_record, 20);
    sViewsWithIds.put(R.id.ringtone_record, 21);
    sViewsWithIds.put(R.id.ringtone_txt_record, 22);
    sViewsWithIds.put(R.id.ringtone_card_mask, 23);
    sViewsWithIds.put(R.id.ringtone_btn_generate, 24);
    sViewsWithIds.put(R.id.ringtone_generate_nav, 25);
    sViewsWithIds.put(R.id.ringtone_library, 26);
    sViewsWithIds.put(R.id.ringtone_library_modal_view_bg, 27);
    sViewsWithIds.put(R.id.ringtone_library_fragment, 28);
    sViewsWithIds.put(R.id.ringtone_library_drag_view, 29);
    sViewsWithIds.put(R.id.ringtone_library_viewPager_tab_layout, 30);
    sViewsWithIds.put(R.id.ringtone_library_tab_layout, 31);
  }

  public ActivityRingtoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 32 is the highest slot, 31, plus one. A lower count would leave the higher slots outside the
    // array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
  }

  private ActivityRingtoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root, @NonNull Object[] bindings) {
    // Casts follow the base constructor's alphabetical order, so slots are not ascending. For
    // example, ringtoneBtnGenerate takes slot 24, rootFrame slot 0 and ringtoneType slot 16.
    super(bindingComponent, root, 0, (LabButton) bindings[24], (View) bindings[23], (HorizontalScrollView) bindings[14], (ContentView) bindings[3], (View) bindings[11], (COUIDrawerLayout) bindings[1], (LinearLayout) bindings[12], (EditView) bindings[8], (SpeedView) bindings[9], (VolumeView) bindings[10], (View) bindings[25], (COUICardView) bindings[26], (ImageView) bindings[29], (FrameLayout) bindings[28], (ImageView) bindings[27], (COUITabLayout) bindings[31], (ViewPager2) bindings[30], (ConstraintLayout) bindings[13], (ConstraintLayout) bindings[18], (LinearLayout) bindings[4], (View) bindings[5], (View) bindings[6], (View) bindings[7], (HorizontalScrollView) bindings[21], (ConstraintLayout) bindings[2], (FrameLayout) bindings[0], (HorizontalScrollView) bindings[19], (TextView) bindings[15], (TextView) bindings[22], (TextView) bindings[20], (TextView) bindings[17], (HorizontalScrollView) bindings[16]
      );
    // rootFrame is slot 0. mapBindings found it through its tag, which is cleared now that the
    // field holds the view.
    this.rootFrame.setTag(null);
    // Stores this binding on the root view, so DataBindingUtil.getBinding can recover it from that
    // view.
    setRootTag(root);
    // Sets the flag to 0x1 and schedules executeBindings, so a first pass always follows
    // construction.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        // 0x1 is the only dirty bit used, since there are no variables to track separately.
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings for later rather than running it inline.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Trace: construction leaves 0x1, so this returns true. After executeBindings sets 0 it
        // returns false, until the next invalidateAll.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // This binding has no variables, so any id is accepted, nothing is stored, and every call
    // returns true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change can request a rebind.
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
