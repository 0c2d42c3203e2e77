/*
 * Resolves the recording screen's views and fills the base binding's fields. A static table maps
 * each view id to an array slot. mapBindings walks the root into a nine-entry array, and the
 * private constructor casts each slot into its field, registers the root and calls invalidateAll.
 * Binding then runs one cycle: invalidateAll sets mDirtyFlags and requests a rebind,
 * hasPendingBindings reports true while the flags are nonzero, and executeBindings clears them
 * because nothing is bound from variables.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.R;

public class FragmentRingtoneRecordBindingImpl extends FragmentRingtoneRecordBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 8 come from this table and slot 0 holds the root, so mapBindings is asked for
     * nine slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ringtone_library_drag_view, 1);
        sViewsWithIds.put(R.id.ringtone_txt_record, 2);
        sViewsWithIds.put(R.id.ringtone_record_tips, 3);
        sViewsWithIds.put(R.id.ringtone_txt_record_tips, 4);
        sViewsWithIds.put(R.id.ringtone_record_progress_bar, 5);
        sViewsWithIds.put(R.id.ringtone_record_delete, 6);
        sViewsWithIds.put(R.id.ringtone_record_finish, 7);
        sViewsWithIds.put(R.id.ringtone_record_button, 8);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentRingtoneRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentRingtoneRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers must match sViewsWithIds, e.g. ringtoneRecordButton takes slot 8 because
        // ringtone_record_button maps to 8. Zero local fields, so onFieldChange has nothing to
        // observe.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (com.heytap.lab.ringtone.view.RecordProgressView) bindings[5]
            , (android.widget.HorizontalScrollView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
        // ClassCastException here.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag runs after the root's tag is cleared, and invalidateAll then schedules the
        // first bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags holds this binding's lock, so setting the flag here
        // and clearing it in executeBindings never run at the same time.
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variables are kept here: the argument is ignored and true is returned for every id.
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
