/*
 * Resolves the ringtone item's views and accepts its single variable. Four child ids map to slots
 * 1 to 4 and the root LinearLayout fills slot 0, so mapBindings builds a five-slot array. The
 * constructor casts that array into the base fields, then registers the root and calls
 * invalidateAll. setVariable routes the RingtoneBr.ringtoneInfo id to setRingtoneInfo, and
 * executeBindings only clears the dirty flags, so no view is written during a rebind.
 */
package com.heytap.lab.ringtone.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.heytap.lab.ringtone.RingtoneBr;
import com.heytap.lab.ringtone.R;

public class ItemRingtoneInfoBindingImpl extends ItemRingtoneInfoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_ringtone_info_show, 1);
        sViewsWithIds.put(R.id.item_ringtone_info_wave_bg, 2);
        sViewsWithIds.put(R.id.item_ringtone_progress, 3);
        sViewsWithIds.put(R.id.item_ringtone_info_name, 4);
    }

    public ItemRingtoneInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemRingtoneInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // itemRingtoneRoot comes from slot 0, so the root view doubles as a public field and needs no
        // separate mboundView0.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (android.view.View) bindings[2]
            , (com.heytap.lab.ringtone.view.LoadingCircleView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.itemRingtoneRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // hasPendingBindings only checks for a nonzero value, so 0x2 marks a pending
                // rebind just as any other bit would.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Example: setVariable(RingtoneBr.ringtoneInfo, info) stores info and returns true, while
        // any other id stores nothing and returns false. A non-null value that is not a
        // MyRingtoneInfo fails the cast.
        if (RingtoneBr.ringtoneInfo == variableId) {
            setRingtoneInfo((com.heytap.lab.ringtone.bean.MyRingtoneInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRingtoneInfo(com.heytap.lab.ringtone.bean.MyRingtoneInfo RingtoneInfo) {
        // Only the field is assigned; no dirty bit is set and no rebind is requested.
        this.mRingtoneInfo = RingtoneInfo;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // pending rebind bits; all set until invalidateAll() runs
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
