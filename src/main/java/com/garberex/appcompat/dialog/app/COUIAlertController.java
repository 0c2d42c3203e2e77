/*
 * Lays a dialog out either as a centered card or as a bottom sheet, chosen by getDialogType(),
 * where 0 means centered. setupView first sets the outside-tap cancel listener, the panel tint,
 * the window size and gravity, and the portrait height cap, then hands off to the superclass. The
 * superclass then calls the setupButtons and setupContent overrides, which restyle the buttons,
 * move a list below the message and stretch panels. While the content panel is attached, a
 * ComponentCallbacks registered on the context recomputes width, window layout and height on each
 * configuration change. Nested classes add a list view that can clip its top corners and builder
 * params that create choice adapters.
 */
package com.garberex.appcompat.dialog.app;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.widget.COUIButtonBarLayout;
import com.garberex.appcompat.widget.COUIMaxLinearLayout;
import com.garberex.appcompat.widget.ChoiceListAdapter;
import com.garberex.appcompat.widget.ChoiceListCursorAdapter;

import coui.support.appcompat.R;

public class COUIAlertController extends AlertController {

    /**
     * Text color of the positive and negative buttons in the bottom style, read once from the
     * theme in the constructor.
     */
    private int buttonTextColor;
    /**
     * Read by setupOutsideClickListener, so changing it only takes effect through
     * setCancelableOutside, which re-applies the listener.
     */
    private boolean touchOutsideEnabled = true;
    private Context mContext;

    /**
     * Registered on the context only while the content panel is attached to a window, and
     * unregistered on detach; low-memory events are ignored.
     */
    private ComponentCallbacks configCallbacks = new ComponentCallbacks() {
        public void onLowMemory() {
            // Do nothing
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            handleConfigurationChange(newConfig);
        }
    };

    /**
     * The styled array holds a single attribute, so index 0 is the button color; when the theme
     * leaves it unset, getColor returns the bottom dialog button color resource instead. The array
     * is recycled right after the read.
     */
    public COUIAlertController(Context context, AppCompatDialog di, Window window) {
        super(context, di, window);
        mContext = context;

        final TypedArray a = context.obtainStyledAttributes(new int[]{
                R.attr.couiCenterAlertDialogButtonTextColor});
        buttonTextColor = a.getColor(0,
                mContext.getResources().getColor(R.color.coui_bottom_alert_dialog_button_text_color));
        a.recycle();
    }

    /**
     * Order matters: the width cap is set first, then window params, and adjustPortraitHeight
     * last, because it overwrites the lp.height that updateWindowLayout chose for a centered
     * dialog.
     */
    protected void handleConfigurationChange(Configuration newConfig) {
        updateDialogWidth(newConfig);
        updateWindowLayout(newConfig);
        adjustPortraitHeight();
    }

    @Override
    protected int selectContentView() {
        // A centered dialog keeps the base layout; every other dialog type inflates the bottom
        // sheet layout.
        return isCenterStyle() ? super.selectContentView() : R.layout.coui_bottom_alert_dialog;
    }

    /**
     * Does nothing unless the panel is a COUIMaxLinearLayout. The cap is the smaller of the width
     * for the screen class and the visible width minus the margin on both sides. For example, a
     * 600 px max with a 1080 px visible width and a 24 px margin gives min(600, 1032) = 600, while
     * a 400 px window gives 352.
     */
    private void updateDialogWidth(Configuration newConfig) {
        final View parentPanel = mWindow.findViewById(R.id.parentPanel);
        if (parentPanel instanceof COUIMaxLinearLayout) {

            int dialogMaxWidth = mContext.getResources().getDimensionPixelOffset(
                    newConfig.smallestScreenWidthDp >= 480 ?
                            R.dimen.coui_dialog_layout_max_width_big_screen
                            : R.dimen.coui_dialog_layout_max_width_normal_screen);

            int marginHorizontal = mContext.getResources().getDimensionPixelOffset(R.dimen.coui_dialog_layout_margin_horizontal);

            int maxWith = Math.min(dialogMaxWidth, getVisibleWidth() - (marginHorizontal * 2));

            ((COUIMaxLinearLayout) parentPanel).setMaxWidth(maxWith);
            // Forces a new measure so the changed max width is applied immediately.
            parentPanel.requestLayout();
        }
    }

    /**
     * The width is the shorter side of the physical screen, further capped by the visible window
     * width. Centered dialogs fade, wrap their height in portrait and are height-capped in
     * landscape. Every other type slides from the bottom with a wrapped height.
     */
    private void updateWindowLayout(Configuration newConfig) {
        final Point screenSize = getRealScreenSize();
        // Orientation comes from the real display size, not from the configuration that was passed
        // in.
        boolean isPortrait = screenSize.x < screenSize.y;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int windowWidth = getVisibleWidth();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = Math.min(Math.min(screenSize.x, screenSize.y), windowWidth);
        if (isCenterStyle()) {
            lp.windowAnimations = R.style.Animation_COUI_Dialog_Alpha;
            if (isPortrait) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // The size check picks which height resource is used; its value in dp is
                // compared against the screen height in dp before conversion.
                int limit = mContext.getResources().getDimensionPixelSize(
                        newConfig.smallestScreenWidthDp >= 480 ?
                        R.dimen.alert_dialog_central_max_height_big_screen
                        : R.dimen.alert_dialog_central_max_height_normal_screen);

                // Works in dp, then converts back with rounding. Example: a 900 px limit at
                // density 3 is 300 dp; with screenHeightDp 360 the height becomes (int)(300*3+0.5)
                // = 900 px, and with screenHeightDp 280 it becomes 840 px.
                int maxHeightDp = Math.min((int) (limit / dm.density), newConfig.screenHeightDp);
                lp.height = (int) (maxHeightDp * dm.density + 0.5);
            }

            mWindow.setGravity(Gravity.CENTER);
            mWindow.setAttributes(lp);

        } else {
            lp.windowAnimations = R.style.COUIDialogAnimation;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setAttributes(lp);
        }
    }

    /**
     * getRealSize reports the full display size, with no system decorations subtracted.
     */
    private Point getRealScreenSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(size);
        return size;
    }

    /**
     * Once the decor view is attached, uses the width of its visible display frame; before that,
     * falls back to the display metrics width.
     */
    private int getVisibleWidth() {
        boolean isAttachedToWindow = mWindow != null
                && mWindow.getDecorView() != null
                && mWindow.getDecorView().isAttachedToWindow();

        if (isAttachedToWindow) {
            Rect r = new Rect();
            mWindow.getDecorView().getWindowVisibleDisplayFrame(r);
            return r.right - r.left;
        } else {
            return mContext.getResources().getDisplayMetrics().widthPixels;
        }
    }

    /**
     * Only type 0 is treated as centered; any other value takes the bottom sheet path.
     */
    private boolean isCenterStyle() {
        return getDialogType() == 0;
    }

    /**
     * Runs only when max-height limiting is on and the style is centered, and only changes
     * anything in portrait by real size, leaving landscape to updateWindowLayout. The cap is a
     * dimension plus the panel's top and bottom padding. For example, 500 px plus 20+20 padding
     * gives 540 px, and min(2000, 540) = 540 on a 2000 px tall display. The landscape dimension is
     * picked from the display metrics, which are checked apart from the real size.
     */
    private void adjustPortraitHeight() {
        if (!mLimitMaxHeight || !isCenterStyle()) {
            return;
        }
        // Limit the dialog height when the screen is in portrait
        Point screenSize = getRealScreenSize();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        final View parentPanel = mWindow.findViewById(R.id.parentPanel);
        if (parentPanel != null) {
            // portrait case
            if (screenSize.x < screenSize.y) {
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int maxHeightPortrait =
                        mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height) +
                                parentPanel.getPaddingTop() + parentPanel.getPaddingBottom();
                int maxHeightLandscape =
                        mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height_landscape) +
                                parentPanel.getPaddingTop() + parentPanel.getPaddingBottom();
                // Use the landscape limit when the display is at least as wide as it is tall
                int maxHeight =
                        dm.widthPixels >= dm.heightPixels ? maxHeightLandscape : maxHeightPortrait;
                lp.height = Math.min(dm.heightPixels, maxHeight);
                mWindow.setAttributes(lp);
            }
        }
    }

    @Override
    protected void setupView() {

        // Window-level setup runs before super.setupView so the layout is configured first; the
        // list clip flag is likewise set before the base class uses the list.
        setupOutsideClickListener();
        applyPanelTint();
        updateWindowLayout(mContext.getResources().getConfiguration());
        adjustPortraitHeight();

        ListView listView = getListView();
        // Clipping is enabled only for a bottom sheet with no title and no message, which leaves
        // the list at the top of the rounded panel.
        if (listView instanceof COUIRecyclerListView) {
            ((COUIRecyclerListView) listView).setNeedClip(shouldClipList());
        }

        super.setupView();
    }

    /**
     * Returns early when the dialog or window is missing. Otherwise each call replaces the content
     * root's click listener: it clears the listener when outside taps are disabled, and otherwise
     * installs one that cancels the dialog.
     */
    public void setupOutsideClickListener() {
        if (mDialog == null || mWindow == null) {
            return;
        }
        ViewGroup groupContent = mWindow.findViewById(android.R.id.content);
        if (groupContent != null) {
            groupContent.setOnClickListener(!touchOutsideEnabled ? null : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * Stores the flag first so the listener that is re-applied right away sees the new value.
     */
    protected void setCancelableOutside(boolean cancelable) {
        touchOutsideEnabled = cancelable;
        setupOutsideClickListener();
    }

    /**
     * A tint of 0 means no tint; a panel with no background is also left unchanged.
     */
    private void applyPanelTint() {
        // apply tint
        final View tintedPanel = mWindow.findViewById(R.id.parentPanel);
        if (tintedPanel != null
                && tintedPanel.getBackground() != null
                && (mBackgroundTint != 0)){
            tintedPanel.getBackground().setTint(mBackgroundTint);
        }
    }

    private boolean shouldClipList() {
        return !hasMessage() && !hasTitle() && !isCenterStyle();
    }

    @Override
    protected void setupButtons(ViewGroup buttonPanel) {
        super.setupButtons(buttonPanel);

        // Restyling applies only to a COUIButtonBarLayout in a dialog that is not a single- or
        // multi-choice list; otherwise the base styling stays.
        if (!(buttonPanel instanceof COUIButtonBarLayout) || mIsSingleChoice || mIsMultiChoice) {
            return;
        }

        Button positiveButton = buttonPanel.findViewById(android.R.id.button1);
        Button negativeButton = buttonPanel.findViewById(android.R.id.button2);
        Button neutralButton = buttonPanel.findViewById(android.R.id.button3);

        Typeface btnFont;
        float btnFontSize;

        // Centered dialogs use a medium font at TD07 with no padding offset. Bottom sheets use a
        // regular font at TD09, are forced into a vertical stack with the negative-button padding
        // offset, and use the theme color, with the neutral button in the warning color.
        if (isCenterStyle()) {
            btnFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            btnFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.TD07);
            ((COUIButtonBarLayout) buttonPanel).setVerNegButVerPaddingOffset(0);
        } else {
            btnFont = Typeface.create("sans-serif-regular", Typeface.NORMAL);
            btnFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.TD09);

            final COUIButtonBarLayout buttonBarLayout = (COUIButtonBarLayout) buttonPanel;
            buttonBarLayout.setVerNegButVerPaddingOffset(mContext.getResources().getDimensionPixelSize(
                    R.dimen.alert_dialog_list_last_item_padding_offset));
            buttonBarLayout.setForceVertical(true);

            positiveButton.setTextColor(buttonTextColor);
            negativeButton.setTextColor(buttonTextColor);
            neutralButton.setTextColor(mContext.getResources().getColor(
                    R.color.coui_bottom_alert_dialog_button_warning_color));
        }

        // Sizes are given in px because getDimensionPixelSize has already converted them to
        // pixels.
        positiveButton.setTypeface(btnFont);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);

        negativeButton.setTypeface(btnFont);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);

        neutralButton.setTypeface(btnFont);
        neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
    }

    @Override
    protected void setupContent(ViewGroup contentPanel) {
        // The base class fills the panel first; the steps below rearrange what it created.
        super.setupContent(contentPanel);

        ViewGroup listContainer = contentPanel.findViewById(R.id.listPanel);

        // This is a null check, not hasMessage, so even an empty message moves the list into
        // listPanel and shows the divider under it.
        if (mMessage != null) {
            // show the list below the message
            if (listContainer != null && mListView != null) {
                listContainer.addView(mListView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView coUIAlertDialogListDivider =
                        contentPanel.findViewById(R.id.coui_alert_dialog_list_divider);
                if (coUIAlertDialogListDivider != null) {
                    coUIAlertDialogListDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        // Centered dialogs only adjust message alignment. Bottom sheets stretch the panels, and
        // choice lists that have both a title and a message also get the choice message styling.
        if (isCenterStyle()) {
            if (mMessage != null) {
                setupMessageAlignment(contentPanel);
            }
        } else {
            stretchPanels(listContainer);

            if ((mIsSingleChoice || mIsMultiChoice) && hasMessage() && hasTitle()) {
                setupChoiceMessage(contentPanel);
            }
        }

        // Tying registration to attachment keeps configuration callbacks from reaching a
        // controller whose window is gone.
        contentPanel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mContext.registerComponentCallbacks(configCallbacks);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (configCallbacks != null) {
                    mContext.unregisterComponentCallbacks(configCallbacks);
                }
            }
        });
    }

    /**
     * Sets the scroll container's top and bottom padding, the message margins, size and color,
     * then alignment. The message's layout params are cast to FrameLayout params, so its parent
     * must be a FrameLayout.
     */
    private void setupChoiceMessage(ViewGroup contentPanel) {
        if (mScrollContainer != null) {
            mScrollContainer.setPadding(
                    mScrollContainer.getPaddingLeft(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_top),
                    mScrollContainer.getPaddingRight(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_bottom));
        }

        TextView messageView = contentPanel.findViewById(android.R.id.message);
        FrameLayout.LayoutParams messageLp = (FrameLayout.LayoutParams) messageView.getLayoutParams();
        messageLp.setMarginStart(mContext.getResources().getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_start));
        messageLp.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_end));
        messageView.setLayoutParams(messageLp);

        float fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.TD07);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        messageView.setTextColor(mContext.getResources().getColor(R.color.coui_alert_dialog_content_text_color));
        setupMessageAlignment(contentPanel);
    }

    /**
     * Works only when mUseWeightLayout is set. Both containers must sit in a LinearLayout, because
     * their params are cast; a null container is skipped.
     */
    private void stretchPanels(ViewGroup listContainer) {
        // Set the height of the message and list panels to 0 so that their weights apply
        if (mUseWeightLayout) {
            if (mScrollContainer != null) {
                LinearLayout.LayoutParams scrollParams =
                        (LinearLayout.LayoutParams) mScrollContainer.getLayoutParams();
                scrollParams.height = 0;
                scrollParams.weight = 1;
                mScrollContainer.setLayoutParams(scrollParams);
            }

            if (listContainer != null) {
                LinearLayout.LayoutParams listParams =
                        (LinearLayout.LayoutParams) listContainer.getLayoutParams();
                listParams.height = 0;
                listParams.weight = 1;
                listContainer.setLayoutParams(listParams);
            }
        }
    }

    /**
     * Alignment is decided after the first layout, once the line count is known: one line is
     * centered and more lines align to the text start. The listener removes itself so it runs only
     * once, and the same text is set again so the view refreshes with the new alignment.
     */
    private void setupMessageAlignment(ViewGroup parent) {
        TextView messageView = parent.findViewById(android.R.id.message);
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (messageView.getLineCount() > 1) {
                            messageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        } else {
                            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        messageView.setText(messageView.getText());
                        messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Null and empty both count as no message, and the same holds for the title below.
     */
    private boolean hasMessage() {
        return !TextUtils.isEmpty(mMessage);
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(mTitle);
    }

    /**
     * Adds only the three standard constructors, so it behaves as a plain ScrollView.
     */
    public static class FadingScrollView extends ScrollView {

        public FadingScrollView(Context context) {
            super(context);
        }

        public FadingScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FadingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    /**
     * Rounds only the top corners: the radii array gives x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, and the last two pairs are zero.
     */
    public static class COUIRecyclerListView extends AlertController.RecycleListView {

        private Path clipPath;
        private RectF clipRect;
        private float[] cornerRadii;
        private int cornerRadius;
        private boolean needClip;

        public COUIRecyclerListView(Context context) {
            this(context, null);
        }

        public COUIRecyclerListView(Context context, AttributeSet attrs) {
            super(context, attrs);

            cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_bottom_corner_radius);
            clipPath = new Path();
            clipRect = new RectF();
            cornerRadii = new float[]{
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        }

        /**
         * save and restore keep the clip from affecting anything drawn on the canvas after this
         * view.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (needClip) {
                canvas.clipPath(clipPath);
            }
            super.draw(canvas);
            canvas.restore();
        }

        public void setNeedClip(boolean needClip) {
            this.needClip = needClip;
        }

        /**
         * The clip path is rebuilt on every size change so it always matches the view's current
         * bounds.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            clipPath.reset();
            clipRect.set(0, 0, w, h);
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
        }
    }

    /**
     * After the base params are applied, builds a choice adapter whenever items, a cursor or an
     * adapter was supplied.
     */
    public static class ListDialogBuilder extends AlertController.AlertParams {
        public String valueColumn;


        public ListDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public void apply(AlertController alert) {
            super.apply(alert);

            if (mItems != null || mCursor != null || mAdapter != null) {
                createAdapter(alert);
            }
        }

        /**
         * Multi-choice gets an array or cursor adapter that also pushes check state into the list
         * when rows are bound. Single choice gets a cursor adapter, or an items adapter only when
         * no custom adapter was given. Any other case leaves whatever adapter the base params set.
         */
        private void createAdapter(AlertController alert) {
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    alert.mAdapter = new ChoiceListAdapter(mContext,
                            alert.mMultiChoiceItemLayout,
                            mItems, mSummaryItems, mCheckedItems, true) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // Only marks items as checked; an item whose flag is false is not
                            // unchecked here.
                            if (ListDialogBuilder.this.mCheckedItems != null
                                    && ListDialogBuilder.this.mCheckedItems[position]) {
                                alert.mListView.setItemChecked(position, true);
                            }
                            return view;
                        }
                    };
                } else {
                    alert.mAdapter = new ChoiceListCursorAdapter(mContext,
                            mCursor,
                            alert.mMultiChoiceItemLayout,
                            mLabelColumn,
                            mIsCheckedColumn,
                            valueColumn,
                            mIsMultiChoice) {
                        @Override
                        public void bindView(View view,
                                             Context context,
                                             Cursor cursor) {
                            super.bindView(view, context, cursor);

                            // getColumnIndexOrThrow throws when the checked column is missing, and
                            // a stored value of exactly 1 counts as checked. The cursor's current
                            // position is used as the list position.
                            final int columnIndex = cursor.getColumnIndexOrThrow(ListDialogBuilder.this.mIsCheckedColumn);
                            final int position = cursor.getPosition();
                            boolean value = cursor.getInt(columnIndex) == 1;
                            alert.mListView.setItemChecked(position, value);
                        }
                    };
                }
            } else if (mIsSingleChoice) {
                final int layout = alert.mSingleChoiceItemLayout;
                if (mCursor != null) {
                    alert.mAdapter = new ChoiceListCursorAdapter(mContext, mCursor, layout,
                            mLabelColumn,
                            valueColumn);
                } else if (mAdapter == null){
                    alert.mAdapter = new ChoiceListAdapter(mContext, layout, mItems, mSummaryItems);
                }
            }

            // On each item click, copies the list's check state into mCheckedItems and reports the
            // new state to the listener. For multi-choice it then pushes the state to the adapter,
            // cast by the same cursor-null test that createAdapter used to build it.
            if (mOnCheckboxClickListener != null) {
                alert.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mCheckedItems != null) {
                            mCheckedItems[position] = alert.mListView.isItemChecked(position);
                        }

                        mOnCheckboxClickListener.onClick(alert.mDialog, position,
                                alert.mListView.isItemChecked(position));

                        if (mIsMultiChoice) {
                            // 2 marks a checked item, 0 an unchecked one
                            final int checkedState = alert.mListView.isItemChecked(position) ?
                                    2 : 0;
                            if (mCursor == null) {
                                ((ChoiceListAdapter) alert.mAdapter)
                                        .updateCheckboxState(checkedState,
                                                position, alert.mListView);
                            } else {
                                ((ChoiceListCursorAdapter) alert.mAdapter)
                                        .updateCheckboxState(checkedState,
                                                position,
                                                alert.mListView);
                            }
                        }
                    }
                });
            }
        }
    }
}
