/*
 * Binding for item_home_card: maps 25 view slots from the inflated root, then on each rebind
 * pushes the current Card's background image, title and summary into three of them. Pending work
 * is kept as bits in mDirtyFlags, guarded by the object's monitor: setCard and invalidateAll set
 * bits and ask for a rebind, and executeBindings takes and clears them in one step before touching
 * views. No observable is watched, so only those two calls lead to a rebind.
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
 * Binds item_home_card: the card's background (grey once the card is offline), title and summary.
 */
public class ItemHomeCardBindingImpl extends ItemHomeCardBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slot numbers must match the bindings[] indexes cast in the private constructor; slot 3 is
     * R.id.title_text and is passed as the fourth view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The root (cardview) is slot 0.
        sViewsWithIds.put(R.id.backgroundImage, 1);
        sViewsWithIds.put(R.id.container_layout, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.subtitle_text, 4);
        sViewsWithIds.put(R.id.layout_content, 5);
        sViewsWithIds.put(R.id.top_divider, 6);
        sViewsWithIds.put(R.id.bottom_divider, 7);
        sViewsWithIds.put(R.id.footer_layout, 8);
        sViewsWithIds.put(R.id.icon_image, 9);
        sViewsWithIds.put(R.id.arrow_image, 10);
        sViewsWithIds.put(R.id.operationBar, 11);
        sViewsWithIds.put(R.id.percentProgress, 12);
        sViewsWithIds.put(R.id.status_image, 13);
        sViewsWithIds.put(R.id.tag_flow_layout, 14);
        sViewsWithIds.put(R.id.value_text, 15);
        sViewsWithIds.put(R.id.label_text, 16);
        sViewsWithIds.put(R.id.titleSummary, 17);
        sViewsWithIds.put(R.id.description, 18);
        sViewsWithIds.put(R.id.like, 19);
        sViewsWithIds.put(R.id.share, 20);
        sViewsWithIds.put(R.id.more, 21);
        sViewsWithIds.put(R.id.layoutNextTitle, 22);
        sViewsWithIds.put(R.id.layoutNextTitleBottom, 23);
        sViewsWithIds.put(R.id.status_container, 24);
    }

    public ItemHomeCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the slot count: the root plus the 24 ids listed above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, includedLayouts, sViewsWithIds));
    }

    private ItemHomeCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0
            , (com.heytap.lab.widget.FullWithImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (com.heytap.lab.widgets.PercentProgress) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (com.heytap.lab.widget.FlowLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[23]
            , (com.heytap.lab.widget.FlowLayout) bindings[24]
            );
        // Clears the "layout/item_home_card_0" tag the mapper checked; setRootTag then stores this
        // binding on the root so it can be found from the view later.
        this.cardview.setTag(null);
        setRootTag(root);
        // Schedules the first bind; if no card has been set by then, the views are left as
        // inflated.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone stands for everything, and this also replaces
                // the all-ones start value of the field.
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
        // A null card is stored too; the next executeBindings then skips the views, which keep
        // their previous text and image.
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
            // Copied and cleared under the lock, so a setCard arriving while views are updated
            // sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so all three view updates use the same Card.
        Card card = this.card;
        // Mask 0x3 covers both bits. Example: after construction flags are 0x2, setCard makes them
        // 0x3, and this pass binds the card after flags were reset to 0.
        if ((dirtyFlags & 0x3L) != 0 && card != null) {
            // imageUrl="@{card.bgImage}" isGray="@{card.status == -1}"
            ImageBindingAdapter.loadImage(this.backgroundImage, card.getBgImage(), card.getStatus() == -1);
            this.titleText.setText(card.getTitle());
            this.subtitleText.setText(card.getSummary());
        }
    }

    // dirty flag: 0x1 card, 0x2 invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
