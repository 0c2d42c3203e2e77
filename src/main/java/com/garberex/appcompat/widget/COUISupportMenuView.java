/*
 * Draws up to ten menu items, each an icon with a label, in one or two rows, and reports taps to
 * each item's click listener. setColorSupportMenuItem trims the list, picks the column count and
 * wraps every icon in a state list that redraws this view. onMeasure derives the row height, which
 * getItemBounds and hit testing reuse; onDraw computes the gap between items before placing each
 * icon and label. On a touch, dispatchTouchEvent records the item under the finger and
 * onTouchEvent fires that item's listener on release. An accessibility helper exposes each item as
 * a virtual button and receives hover events first.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.garberex.appcompat.util.TextSizeUtil;

import coui.support.appcompat.R;

import java.util.ArrayList;
import java.util.List;

public class COUISupportMenuView extends View {

    private static final int MAX_ITEM_COUNT = 10;

    /**
     * A minus sign on an attribute means the state must be absent, so stateReleased matches
     * enabled but not pressed.
     */
    static final int[] stateEnabled = {android.R.attr.state_enabled};
    static final int[] stateDisabled = {-android.R.attr.state_enabled};
    static final int[] statePressed = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] stateReleased = {-android.R.attr.state_pressed, android.R.attr.state_enabled};

    /**
     * Five columns unless setColorSupportMenuItem gets more than five items, in which case the
     * items are split over two rows.
     */
    private int columnCount = 5;
    private List<COUISupportMenuItem> menuItems = new ArrayList<>();
    private Rect itemRect = new Rect();
    private boolean pressed = false;
    private int selectedIndex = -1;
    private int selectTextColor;
    private int normalTextColor;
    private float textSize = 30;
    private int itemHeight;
    /**
     * Set only in onMeasure; getItemBounds and getItemIndexAt use it to offset and detect the
     * second row.
     */
    private int rowHeight;
    private int itemWidth;
    /**
     * Computed in onDraw from the current width, so bounds and hit areas match the drawn layout
     * only after the first draw.
     */
    private int itemGap;
    private int textPaddingTop;
    private int textPaddingSide;
    private int textMaxLength;
    private Paint mPaint;
    private int mPaddingTop;
    private int mPaddingBottom;
    private int viewPaddingBottom;
    private int menuWidth;
    private int mItemCount = 0;
    private Drawable coverDrawable;

    public COUISupportMenuView(Context context) {
        this(context, null);
    }

    public COUISupportMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISupportMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
 
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    
        menuWidth = (int) getResources().getDimension(R.dimen.coui_support_menu_width);
        mPaddingTop = (int) getResources().getDimension(R.dimen.coui_support_menu_padding_top);
        mPaddingBottom = (int) getResources().getDimension(R.dimen.coui_support_menu_padding_bottom);
        viewPaddingBottom = (int) getResources().getDimension(R.dimen.coui_support_menu_view_padding_bottom);

        itemHeight = (int) getResources().getDimension(R.dimen.coui_support_menu_item_height);
        itemWidth = (int) getResources().getDimension(R.dimen.coui_support_menu_item_width);

        textPaddingTop = (int) getResources().getDimension(R.dimen.coui_support_menu_text_padding_top);
        textMaxLength = (int) getResources().getDimension(R.dimen.coui_support_menu_text_max_length);
        textPaddingSide = (int) getResources().getDimension(R.dimen.coui_support_menu_text_padding_side);

        textSize = (int) getResources().getDimension(R.dimen.coui_support_menu_item_textsize);
        selectTextColor = getResources().getColor(R.color.coui_support_menu_textcolor_select);
        normalTextColor = getResources().getColor(R.color.coui_support_menu_textcolor_normal);
        coverDrawable = getResources().getDrawable(R.drawable.coui_support_menu_item_cover);

        // The dimension is rescaled by the configuration's font scale before the paint uses it, so
        // labels follow the system font size.
        textSize = (int) TextSizeUtil.getScaledTextSize(textSize, getResources().getConfiguration().fontScale, 4);
        mPaint.setTextSize(textSize);
        setClickable(true);

        //accessibility
        accessibilityHelper = new COUIViewExplorerByTouchHelper(this);
        accessibilityHelper.setCallback(touchHelperCallback);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
        ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private COUIViewExplorerByTouchHelper accessibilityHelper;

    private COUIViewExplorerByTouchHelper.Callback touchHelperCallback = new COUIViewExplorerByTouchHelper.Callback() {
        private int hoveredIndex = -1;

        @Override
        public int getVirtualViewAt(float x, float y) {
            // The touch position goes through the same hit test as real touches; -1 means no item
            // is at that point.
            hoveredIndex = getItemIndexAt((int) x, (int) y);
            return hoveredIndex;
        }

        @Override
        public int getDisabledIndex() {
            return -1;
        }

        @Override
        public int getCurrentPosition() {
            return selectedIndex;
        }

        @Override
        public int getItemCounts() {
            return mItemCount;
        }

        @Override
        public void getItemBounds(int virtualViewId, Rect outBounds) {
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            int left = itemGap/2 + (itemGap + itemWidth) * (virtualViewId % columnCount);
            if (isLayoutRtl()) {
                left = getWidth() - (itemWidth + itemGap/2 + (itemGap + itemWidth) * (virtualViewId % columnCount));
            }
            int right = left + itemWidth;
            // Items of the second row start at the row height
            int top = virtualViewId < columnCount ? mPaddingTop : rowHeight;
            // Unlike the drawing bounds, these extend below the icon by the label's padding and
            // line height, so each virtual button covers its icon and its text.
            int bottom = top + itemHeight + textPaddingTop + fontMetrics.bottom - fontMetrics.top;
            outBounds.set(left, top, right, bottom);
        }

        @Override
        public CharSequence getItemDescription(int virtualViewId) {
            String desc;
            desc = menuItems.get(virtualViewId).getText();
            if (desc != null) {
                return desc;
            }
            // Used only when the item has no text, so the node still gets a non-null description.
            return this.getClass().getSimpleName();
        }

        @Override
        public void performAction(int virtualViewId,
                                  int action, boolean arguments) {
            // The action and argument values are not inspected; any action is treated as a click
            // followed by a click event.
            if (menuItems.get(virtualViewId).getOnClickListener() != null) {
                menuItems.get(virtualViewId).getOnClickListener().onItemClick(virtualViewId);
            }
            accessibilityHelper.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
        }

        @Override
        public CharSequence getClassName() {
            return Button.class.getName();
        }
    };

    public void setColorSupportMenuItem(List<COUISupportMenuItem> menuItems) {
        // The list is kept by reference, and trimming replaces it with a subList view of the
        // caller's list.
        this.menuItems = menuItems;

        int count = menuItems.size();
        if (count <= 0) {
            mItemCount = 0;
            return;
        }

        // Worked counts: 12 items keep 10 and get 6 columns; 7 keep 6 and get 3 columns; 9 keep 8
        // and get 4 columns; 3 keep 3 and get 5 columns. The column count uses the original count,
        // not the trimmed one.
        if (count > MAX_ITEM_COUNT) {
            mItemCount = MAX_ITEM_COUNT;
            this.menuItems = this.menuItems.subList(0, mItemCount);
        } else if (count == 7) {
            mItemCount = 6;
            this.menuItems = this.menuItems.subList(0, mItemCount);
        } else if (count == 9) {
            mItemCount = 8;
            this.menuItems = this.menuItems.subList(0, mItemCount);
        } else {
            mItemCount = count;
        }

        if (count > 5) {
            columnCount = count / 2;
        } else {
            columnCount = 5;
        }

        // Each icon must be non-null, since buildStateIcon reads and replaces it.
        for (int i = 0; i < mItemCount; i++) {
            buildStateIcon(i);
        }

    }

    /**
     * Takes a snapshot of the icon's current drawable for each state set and combines them into a
     * StateListDrawable. StateListDrawable uses the first entry that matches, so the
     * pressed-and-enabled entry is added before the plain enabled one.
     */
    private void buildStateIcon(int position) {
        Drawable iconDrawable = menuItems.get(position).getIcon();
        StateListDrawable stateIconDrawable = new StateListDrawable();

        iconDrawable.setState(statePressed);
        stateIconDrawable.addState(statePressed, iconDrawable.getCurrent());

        iconDrawable.setState(stateEnabled);
        stateIconDrawable.addState(stateEnabled, iconDrawable.getCurrent());

        iconDrawable.setState(stateDisabled);
        stateIconDrawable.addState(stateDisabled, iconDrawable.getCurrent());

        iconDrawable.setState(stateReleased);
        stateIconDrawable.addState(stateReleased, iconDrawable.getCurrent());

        menuItems.get(position).setIcon(stateIconDrawable);
        // With this view as callback, state changes on the icon invalidate this view.
        menuItems.get(position).getIcon().setCallback(this);

        clearPressState();
    }


    @Override
    protected void drawableStateChanged() {
        // Only the selected item's icon follows the view's pressed and enabled state;
        // clearPressState keeps the others in the released state.
        if (selectedIndex >= 0 && selectedIndex < mItemCount) {

            // Selected item
            final Drawable drawable = menuItems.get(selectedIndex).getIcon();
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }

        super.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for any drawable means invalidations from the item icons are accepted,
        // not only those from the view's own drawables.
        super.verifyDrawable(who);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mItemCount < 1) {
            return;
        }

        // Each item gets an equal share of the width; for example, a width of 1000, items 120 wide
        // and 4 items in one row give a gap of (1000 - 480) / 4 = 130, so item i starts at 65 +
        // 250 * i.
        if (mItemCount <= columnCount) {
            itemGap = (getWidth() - (itemWidth * mItemCount)) / mItemCount;
        } else {
            itemGap = (getWidth() - (itemWidth * columnCount)) / columnCount;
        }
        // Labels may use the whole cell width less side padding on both sides.
        textMaxLength = itemGap + itemWidth - textPaddingSide * 2;

        for (int position = 0; position < mItemCount; position++) {
            getItemBounds(position, itemRect);
            COUISupportMenuItem info = menuItems.get(position);
            info.getIcon().setBounds(itemRect);
            info.getIcon().draw(canvas);

            mPaint.setColor(normalTextColor);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            int baseline = -fontMetrics.top;
            int startX = itemRect.left + itemWidth / 2;
            // The label's top sits textPaddingTop below the icon; adding -top moves the baseline
            // down so the tallest glyphs fit.
            int startY = itemRect.bottom + textPaddingTop + baseline;

            canvas.drawText(ellipsize(info.getText(), mPaint, textMaxLength), startX, startY, mPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        rowHeight = mPaddingTop +  itemHeight + textPaddingTop + (fontMetrics.bottom - fontMetrics.top) + mPaddingBottom;
        final int requestedHeight;
        if (mItemCount > columnCount) {
            requestedHeight = rowHeight * 2;
        } else {
            requestedHeight = rowHeight;
        }

        // The width is always the menu width dimension, whatever the measure specs request; the
        // height is one or two rows.
        setMeasuredDimension(menuWidth, requestedHeight);
    }

    public boolean isLayoutRtl() {
        // Layout direction is checked only above Jelly Bean; older versions are treated as left to
        // right.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    private void getItemBounds(int position, Rect rect) {
        int left = itemGap/2 + (itemGap + itemWidth) * (position % columnCount);
        if (isLayoutRtl()) {
            // In right-to-left layout the same offset is measured from the right edge, so item 0
            // is rightmost.
            left = getWidth() - (itemWidth + itemGap/2 + (itemGap + itemWidth) * (position % columnCount));
        }
        // Items from index columnCount onward go into the second row, one row height lower.
        int top = mPaddingTop + (position >= columnCount ? rowHeight : 0);
        rect.set(left, top, left + itemWidth, top + itemHeight);
    }

    private int getItemIndexAt(float x, float y) {
        if (mItemCount < 1) {
            return -1;
        }

        int index;
        if (mItemCount <= columnCount) {
            if (isLayoutRtl()) {
                x = getWidth() - x;
            }
            // The width is split into equal integer cells; for example, a width of 1000 with 5
            // columns gives cells of 200, so x = 450 is index 2.
            index = (int) (x / (getWidth() / mItemCount));
        } else {
            if (isLayoutRtl()) {
                x = getWidth() - x;
            }
            index = (int) (x / (getWidth() / columnCount));
            // Below the first row the index is shifted by one row, so the same x with y past
            // rowHeight gives 2 + 5 = 7 when there are more than 5 items.
            if (y > rowHeight) {
                index += columnCount;
            }
        }
        
        // A point in an empty cell of the last row returns -1, the same as no item.
        return index < mItemCount ? index : -1;
    }

    private String ellipsize(String text, Paint paint, int maxWidth) {
        String ret = text;

        // breakText measures forward and returns how many characters fit in maxWidth; if not all
        // fit, one more character is dropped and three dots are added, so 10 characters of which 7
        // fit become the first 6 plus "...".
        final int measuredCount = paint.breakText(ret, true, maxWidth, null);
        if (measuredCount != ret.length()) {
            ret = text.substring(0, measuredCount - 1) + "...";
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                clearPressState();
                // Returning false on up and cancel ends the gesture; returning true on down keeps
                // the move and up events coming.
                return false;
            case MotionEvent.ACTION_UP:
                // selectedIndex was set by dispatchTouchEvent on the down event, so release fires
                // the item that was first touched, even if the finger moved.
                if (selectedIndex >= 0 && menuItems.get(selectedIndex).getOnClickListener() != null) {
                    menuItems.get(selectedIndex).getOnClickListener().onItemClick(selectedIndex);
                }
                clearPressState();
                return false;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            default:
                break;
        }
     
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();

        // A second pointer or a touch above the view resets the icons, but selectedIndex keeps its
        // last value.
        if (event.getPointerCount() != 1 || y < 0) {
            clearPressState();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // This runs before the superclass call below passes the event to onTouchEvent,
                    // so the index is ready there.
                    selectedIndex = getItemIndexAt(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private void clearPressState() {
        // Iterates the trimmed list, resetting every stateful icon; selectedIndex is left
        // unchanged.
        for (COUISupportMenuItem item: menuItems) {
            final Drawable drawable = item.getIcon();
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(stateReleased);
            }
        }

        pressed = false;
        invalidate();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the accessibility helper first and reach the default handling only if
        // the helper does not consume them.
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

}
