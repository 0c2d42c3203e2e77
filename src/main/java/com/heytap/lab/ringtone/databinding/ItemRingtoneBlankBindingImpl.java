/*
 * Binds a layout in which only the root, a ConstraintLayout, is resolved. With no id table,
 * mapBindings returns a one-slot array holding the root. The constructor clears the root's tag,
 * registers it and calls invalidateAll, after which executeBindings only resets mDirtyFlags.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ItemRingtoneBlankBindingImpl extends ItemRingtoneBlankBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemRingtoneBlankBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // One slot is enough because only the root is kept.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemRingtoneBlankBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // resets it to 0.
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variables exist here: the argument is ignored and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // pending rebind bits; all set until invalidateAll() runs
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
