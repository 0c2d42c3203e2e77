/*
 * Concrete binding for the decision main screen; it finds fifteen views once and has nothing to
 * bind afterwards. The constructor builds a bindings array from the root using the id table, casts
 * each slot into the matching parent field, clears the root's layout tag, attaches itself to the
 * root and marks itself dirty. Each later binding pass only clears the dirty flag, so
 * hasPendingBindings turns false after the first pass and stays false until invalidateAll runs
 * again.
 */
package com.heytap.lab.decision.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.decision.R;

public class ActivityDecisionMainBindingImpl extends ActivityDecisionMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets a fixed slot from 1 to 14; slot 0 is reserved for the root view, which
        // needs no id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llc_content, 1);
        sViewsWithIds.put(R.id.wheel_title, 2);
        sViewsWithIds.put(R.id.decision_subject, 3);
        sViewsWithIds.put(R.id.decision_option_count, 4);
        sViewsWithIds.put(R.id.decision_fake_wheel, 5);
        sViewsWithIds.put(R.id.tv_logo_title, 6);
        sViewsWithIds.put(R.id.tv_logo_des, 7);
        sViewsWithIds.put(R.id.wheelSurfView, 8);
        sViewsWithIds.put(R.id.bottom_sheet, 9);
        sViewsWithIds.put(R.id.rl_think, 10);
        sViewsWithIds.put(R.id.decision_think, 11);
        sViewsWithIds.put(R.id.iv_add, 12);
        sViewsWithIds.put(R.id.recycler_view, 13);
        sViewsWithIds.put(R.id.tv_empty, 14);
    }

    public ActivityDecisionMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 15 sizes the array: fourteen id slots plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityDecisionMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are pulled from the slots the id table assigned, so their order differs from
        // the table: bottom_sheet maps to 9, so bindings[9] becomes bottomSheet, the first field,
        // while bindings[0], the root, is cast to CoordinatorLayout.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (com.heytap.lab.widget.wheelsurf.FakeWheelView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.recyclerview.widget.COUIRecyclerView) bindings[13]
            , (android.widget.RelativeLayout) bindings[10]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (com.heytap.lab.widget.wheelsurf.WheelSurfView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            );
        // Clears the root's layout tag, which only served to pick this binding class, before the
        // binding is attached to the root.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x1 rather than OR-ing replaces the all-ones initial value with the single
        // pending bit.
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
