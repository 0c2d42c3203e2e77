/*
 * Binds a DecisionEntity to a single text view that is also the layout root. setDecisionEntity,
 * directly or through setVariable, stores the entity, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2. executeBindings copies and clears the bits under the lock,
 * then, if either bit is set, writes the entity's subject into the text view.
 */
package com.heytap.lab.decision.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.decision.DecisionBrIds;

public class ItemDecisionBindingImpl extends ItemDecisionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id table is needed because the only bound view is the root itself, held in
        // bindings[0].
        sViewsWithIds = null;
    }

    public ItemDecisionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemDecisionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[0]
            );
        // subjectText is the root, so this clears the root's layout tag before the binding is
        // attached to it.
        this.subjectText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses 0x2, apart from the entity bit 0x1; assigning rather than OR-ing drops a
                // pending entity bit, which is harmless because the 0x3 mask in executeBindings
                // reacts to either.
                mDirtyFlags = 0x2L;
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
        // Only the DecisionBrIds.decision id is accepted and any other id returns false; a
        // non-null value under that id that is not a DecisionEntity fails the cast with
        // ClassCastException.
        if (DecisionBrIds.decision == variableId) {
            setDecisionEntity((com.heytap.lab.data.db.entity.DecisionEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDecisionEntity(@Nullable com.heytap.lab.data.db.entity.DecisionEntity DecisionEntity) {
        this.mDecisionEntity = DecisionEntity;
        synchronized(this) {
            // OR keeps any invalidateAll bit that is already pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(DecisionBrIds.decision);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying then zeroing inside one lock means a setter call during the pass marks the
            // binding again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.heytap.lab.data.db.entity.DecisionEntity decisionEntity = mDecisionEntity;
        java.lang.String decisionSubject = null;

        // Example: after setDecisionEntity on an already bound item the flags are 0x1, and 0x1 &
        // 0x3 is nonzero, so the subject is read; with a null entity decisionSubject stays null
        // and setText receives null.
        if ((dirtyFlags & 0x3L) != 0) {
                    if (decisionEntity != null) {
                        // read decision.subject
                        decisionSubject = decisionEntity.getSubject();
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subjectText, decisionSubject);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): decision
    flag mapping end*/
}
