/*
 * Concrete binding for the decision edit screen that looks up its views once and has no data to
 * bind. Construction scans the root with an id table, casts the views it finds into the parent's
 * fields, then marks itself dirty. executeBindings only clears that mark, so hasPendingBindings is
 * true only between an invalidation and the next binding pass. The dirty flag is read and written
 * under this object's lock in each method that touches it.
 */
package com.heytap.lab.decision.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.decision.R;

public class ActivityDecisionEditBindingImpl extends ActivityDecisionEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root, which
        // is why the values start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.decision_edit_toolbar, 1);
        sViewsWithIds.put(R.id.et_subject, 2);
        sViewsWithIds.put(R.id.option_root_view, 3);
        sViewsWithIds.put(R.id.txt_decision_del, 4);
    }

    public ActivityDecisionEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the array size: the root plus the four ids in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityDecisionEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root cast to LinearLayoutCompat, so the layout's outer view must be one or
        // the cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (com.garberex.appcompat.widget.toolbar.COUIToolbar) bindings[1]
            , (com.garberex.appcompat.widget.COUIEditText) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        // Drops the root's layout tag, which was only needed to choose this binding class, then
        // attaches this binding to the root view.
        this.root.setTag(null);
        setRootTag(root);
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

    /**
     * There are no expressions to evaluate, so a binding pass only resets the flag to 0.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
