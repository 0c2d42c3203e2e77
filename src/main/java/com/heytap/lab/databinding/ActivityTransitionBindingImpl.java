/*
 * Builds the transition activity binding from an inflated root. mapBindings fills a ten-slot
 * array, with the root RelativeLayout in slot 0 and the nine views of sViewsWithIds in slots 1 to
 * 9. The private constructor casts each slot in the base class's parameter order. No variables or
 * observable fields are bound, so the only state is the dirty flag: invalidateAll sets it to 0x1,
 * executeBindings clears it and hasPendingBindings reads it, each under the instance lock.
 */
package com.heytap.lab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.R;

public class ActivityTransitionBindingImpl extends ActivityTransitionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The layout_content id feeds the contentLayout field through slot 1, so an id and its
        // field name need not match.
        sViewsWithIds.put(R.id.layout_content, 1);
        sViewsWithIds.put(R.id.image_layout, 2);
        sViewsWithIds.put(R.id.startView, 3);
        sViewsWithIds.put(R.id.loadingView, 4);
        sViewsWithIds.put(R.id.endView, 5);
        sViewsWithIds.put(R.id.title_summary, 6);
        sViewsWithIds.put(R.id.go_other_app, 7);
        sViewsWithIds.put(R.id.card_title, 8);
        sViewsWithIds.put(R.id.card_type, 9);
    }

    public ActivityTransitionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the slot count: the root plus nine mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, sViewsWithIds));
    }
    private ActivityTransitionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow parameter order, not slot order: cardTitle comes first, from slot 8, and
        // cardType next, from slot 9.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (com.oplus.anim.EffectiveAnimationView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Lets the base class schedule executeBindings, which here only clears the flag.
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
