/*
 * Binding for item_slide_card: nine slots, with the root as container, filled once at
 * construction; rebinding writes the current Card's background image, title and summary. setCard
 * and invalidateAll raise bits in mDirtyFlags and request a rebind, while executeBindings swaps
 * the bits out for zero under the lock and then updates the views.
 */
package com.heytap.lab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.heytap.lab.R;
import com.heytap.lab.data.db.entity.Card;
import com.heytap.lab.modules.home.adapter.ImageBindingAdapter;

/**
 * Binds item_slide_card: the card's background (grey once the card is offline), title and summary.
 */
public class ItemSlideCardBindingImpl extends ItemSlideCardBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slot numbers here must agree with the bindings[] indexes cast in the private constructor:
     * R.id.title is slot 6 and becomes the title TextView.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The root (container) is slot 0.
        sViewsWithIds.put(R.id.layout_content, 1);
        sViewsWithIds.put(R.id.backgroundImage, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.content_layout, 4);
        sViewsWithIds.put(R.id.titleSummary, 5);
        sViewsWithIds.put(R.id.title, 6);
        sViewsWithIds.put(R.id.summary, 7);
        sViewsWithIds.put(R.id.status, 8);
    }

    public ItemSlideCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the root plus the eight ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includedLayouts, sViewsWithIds));
    }

    private ItemSlideCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.heytap.lab.widget.ItemRelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        // Removes the layout tag the mapper matched; setRootTag then attaches this binding to the
        // root view.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set outright to 0x2, which also drops the all-ones value the field starts with.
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
        // The app sets the card through setCard; it names no variable ids.
        return false;
    }

    @Override
    public void setCard(@Nullable Card Card) {
        // Null is accepted; with a null card executeBindings changes no view.
        this.card = Card;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing in one locked step means a setCard during the view updates
            // leaves its bit set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Card card = this.card;
        // Example: a card with status -1 turns on loadImage's grey flag, status 0 does not; either
        // bit, 0x1 or 0x2, is enough to bind.
        if ((dirtyFlags & 0x3L) != 0 && card != null) {
            // imageUrl="@{card.bgImage}" isGray="@{card.status == -1}"
            ImageBindingAdapter.loadImage(this.backgroundImage, card.getBgImage(), card.getStatus() == -1);
            this.title.setText(card.getTitle());
            this.summary.setText(card.getSummary());
        }
    }

    // dirty flag: 0x1 card, 0x2 invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
