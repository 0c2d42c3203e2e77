/*
 * Builds the home activity binding. mapBindings walks the inflated tree and fills a nine-slot
 * array, with the root in slot 0 and the views listed in sViewsWithIds in slots 1 to 8. The
 * private constructor casts each slot to its field type in the base class's parameter order.
 * Nothing is data-bound, so the dirty flag set by invalidateAll is the only state, and
 * executeBindings just clears it.
 */
package com.heytap.lab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers here must match the casts in the private constructor; for example, logo
        // lands in slot 2 and is passed as the HomeVerticalTextView logo argument.
        sViewsWithIds.put(R.id.layout_leftbar, 1);
        sViewsWithIds.put(R.id.logo, 2);
        sViewsWithIds.put(R.id.settings, 3);
        sViewsWithIds.put(R.id.whiteDot, 4);
        // The layout_slide_view id fills the slideView field through slot 5.
        sViewsWithIds.put(R.id.layout_slide_view, 5);
        sViewsWithIds.put(R.id.total_count, 6);
        sViewsWithIds.put(R.id.content_view, 7);
        sViewsWithIds.put(R.id.facePopupSlider, 8);
    }

    public ActivityHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size: the root in slot 0 plus eight mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includedLayouts, sViewsWithIds));
    }
    private ActivityHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (com.heytap.lab.widget.FacePopupSlider) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.heytap.lab.widget.HomeVerticalTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (com.heytap.lab.widget.LabSlideView) bindings[5]
            , (com.heytap.lab.widget.HomeVerticalTextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after all fields are set and replaces the all-ones initial flag with 0x1 before
        // asking for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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




    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
