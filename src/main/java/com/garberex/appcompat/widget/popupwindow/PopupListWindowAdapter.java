/*
 * Turns a list of PopupListItem rows into inflated popup list row views. The constructor reads
 * every dimension, colour and the current font scale once. getView reuses rows through a
 * ViewHolder kept in the view tag and sets padding by position, so the list's vertical padding
 * goes only on the first and last rows. It then calls bindRedDot, bindIcon, bindTitle and
 * bindCheckBox in that order. The order matters because bindTitle resets the text colour and
 * bindCheckBox may then replace it with the checked colour.
 */
package com.garberex.appcompat.widget.popupwindow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.util.TextSizeUtil;
import com.garberex.appcompat.widget.COUIHintRedDot;

import coui.support.appcompat.R;

import java.util.List;

/**
 * PopupWindow适配器, 用于显示PopupWindow对话框中的内容
 */

public class PopupListWindowAdapter extends BaseAdapter {
    private List<PopupListItem> items;
    private Context mContext;
    private int listPaddingVertical;
    private int itemPaddingTopBottom;
    private int itemMinHeight;
    private View.AccessibilityDelegate accessibilityDelegate;
    private ColorStateList textColor;
    private int contentMinWidthWithCheckbox;
    private int checkedTextColor;
    /*图标没有时的Title margin*/
    private int titleMarginNoIcon;
    /*图标存在时的Title margin 左*/
    private int mTitleMarginStart;
    /*图标存在时的Title margin 右*/
    private int mTitleMarginEnd;
    /*title字体大小*/
    private float titleTextSize;
    /*系统字体scale*/
    private float fontScale;

    public PopupListWindowAdapter(Context context, List<PopupListItem> data) {
        mContext = context;
        // The list is stored as given, not copied, so getCount and getView always read its current
        // contents.
        items = data;
        Resources resources = mContext.getResources();
        listPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        itemPaddingTopBottom = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        itemMinHeight = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height);
        contentMinWidthWithCheckbox = resources.getDimensionPixelOffset(R.dimen.coui_popup_list_window_content_min_width_with_checkbox);
        titleMarginNoIcon = mContext.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_with_no_icon);
        mTitleMarginStart = mContext.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_left);
        mTitleMarginEnd = mContext.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_right);
        titleTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_text_size);
        // Font scale is captured once, so a later change to the configuration does not reach rows
        // built by this adapter.
        fontScale = mContext.getResources().getConfiguration().fontScale;

        // Attached to each row's checkbox; it replaces the class name reported to accessibility
        // services with an empty string.
        accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("");
            }
        };

        // The indexes 0 and 1 used below follow the order of this array.
        int[] attrIds = new int[]{
                R.attr.couiPopupListWindowTextColor,
                R.attr.couiTintControlNormal
        };
        TypedArray attr = mContext.obtainStyledAttributes(attrIds);
        textColor = attr.getColorStateList(0);
        // If the theme does not define couiTintControlNormal, the green tint colour resource is
        // used instead.
        checkedTextColor = attr.getColor(1, mContext.getResources().getColor(R.color.couiGreenTintControlNormal));
        // Falls back to the light text colour list when the theme gives no text colour.
        if (null == textColor) {
            textColor = mContext.getResources().getColorStateList(R.color.coui_popup_list_window_text_color_light);
        }
        attr.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child lookups and the accessibility delegate are set up only on a fresh inflation; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coui_popup_list_window_item, parent, false);
            holder.icon = convertView.findViewById(R.id.popup_list_window_item_icon);
            holder.titleView = convertView.findViewById(R.id.popup_list_window_item_title);
            holder.contentLayout = convertView.findViewById(R.id.content);
            holder.redDot = convertView.findViewById(R.id.red_dot);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            if (holder.checkBox != null) {
                holder.checkBox.setAccessibilityDelegate(accessibilityDelegate);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example, with itemMinHeight 48, listPaddingVertical 8 and itemPaddingTopBottom 10: a
        // single row gets minimum height 64 and padding 18 at top and bottom. A first row gets 56
        // with padding 18/10, a last row 56 with 10/18, and a middle row 48 with 10/10.
        if (getCount() == 1) {
            convertView.setMinimumHeight(itemMinHeight + (listPaddingVertical * 2));
            convertView.setPadding(0, itemPaddingTopBottom + listPaddingVertical,
                    0, itemPaddingTopBottom + listPaddingVertical);
        } else {
            // Every branch sets both minimum height and padding, because a recycled row would
            // otherwise keep the values from its earlier position.
            if (position == 0) {
                // 第一项
                convertView.setMinimumHeight(itemMinHeight + listPaddingVertical);
                convertView.setPadding(0, itemPaddingTopBottom + listPaddingVertical,
                        0, itemPaddingTopBottom);
            } else if (position == getCount() - 1) {
                // 最后一项
                convertView.setMinimumHeight(itemMinHeight + listPaddingVertical);
                convertView.setPadding(0, itemPaddingTopBottom,
                        0, itemPaddingTopBottom + listPaddingVertical);
            } else {
                // 中间项
                convertView.setMinimumHeight(itemMinHeight);
                convertView.setPadding(0, itemPaddingTopBottom, 0, itemPaddingTopBottom);
            }
        }

        final boolean enabled = items.get(position).isEnabled();
        convertView.setEnabled(enabled);

        bindRedDot(items.get(position), holder.redDot);
        bindIcon(holder.icon, holder.titleView, items.get(position), enabled);
        bindTitle(holder.titleView, items.get(position), enabled);
        // The inflated root must be a LinearLayout, or this cast throws.
        bindCheckBox((LinearLayout) convertView, holder.checkBox, holder.titleView, items.get(position), enabled);

        return convertView;
    }

    /*绑定icon*/
    private void bindIcon(ImageView icon, TextView title, PopupListItem item, boolean isEnabled) {
        // The title must sit in a LinearLayout for this cast. Its end margin is kept only when
        // nothing follows the title, meaning no red dot (point number -1) and no checkbox;
        // otherwise it is set to 0.
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        if (item.getIconId() != 0 || item.getIcon() != null) {
            icon.setVisibility(View.VISIBLE);
            titleLayoutParams.setMarginStart(mTitleMarginStart);
            if(item.getPointNumber() == -1 && !item.isCheckable()){
                titleLayoutParams.setMarginEnd(mTitleMarginEnd);
            }else{
                titleLayoutParams.setMarginEnd(0);
            }
            // An explicit drawable wins; the resource id is used only when the drawable is null.
            icon.setImageDrawable((item.getIcon() == null)
                    ? mContext.getResources().getDrawable(item.getIconId()) : item.getIcon());
        } else {
            icon.setVisibility(View.GONE);
            titleLayoutParams.setMarginStart(titleMarginNoIcon);
            if(item.getPointNumber() == -1 && !item.isCheckable()){
                titleLayoutParams.setMarginEnd(titleMarginNoIcon);
            }else{
                titleLayoutParams.setMarginEnd(0);
            }
        }
        // Re-applying the params is what makes the margin changes take effect.
        title.setLayoutParams(titleLayoutParams);
    }

    /*绑定title*/
    private void bindTitle(TextView title, PopupListItem item, boolean isEnabled) {
        title.setEnabled(isEnabled);
        title.setText(item.getTitle());
        // The colour is reset on each bind, so a recycled row that showed the checked colour
        // returns to the normal colour list.
        title.setTextColor(textColor);
        // The size is given in raw pixels, because titleTextSize was read as a pixel dimension.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtil.getScaledTextSize(titleTextSize, fontScale, 5));
    }

    /*绑定checkbox*/
    private void bindCheckBox(LinearLayout itemLayout, CheckBox checkBox, TextView title, PopupListItem item, boolean isEnabled) {
        if (item.isCheckable()) {
            // Writing only on a change avoids a redundant call.
            if (itemLayout.getMinimumWidth() != contentMinWidthWithCheckbox) {
                itemLayout.setMinimumWidth(contentMinWidthWithCheckbox);
            }

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isChecked());
            checkBox.setEnabled(isEnabled);
            // This runs after bindTitle, so the checked colour overrides the colour list set
            // there.
            if (item.isChecked()) {
                title.setTextColor(checkedTextColor);
            }
        } else {
            // The minimum width is cleared only if it is the checkbox width, so any other minimum
            // width stays in place.
            if (itemLayout.getMinimumWidth() == contentMinWidthWithCheckbox) {
                itemLayout.setMinimumWidth(0);
            }
            checkBox.setVisibility(View.GONE);
        }
    }

    private void bindRedDot(PopupListItem item, COUIHintRedDot redDot) {
        redDot.setPointNumber(item.getPointNumber());
        // -1 sets mode 0 and leaves visibility as it is; 0 sets mode 1; every other value,
        // including other negatives, sets mode 2. Both of the last two cases make the dot visible.
        switch (item.getPointNumber()) {
            case -1:
                redDot.setPointMode(0);
                break;
            case 0:
                redDot.setPointMode(1);
                redDot.setVisibility(View.VISIBLE);
                break;
            default:
                redDot.setPointMode(2);
                redDot.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView titleView;
        LinearLayout contentLayout;
        COUIHintRedDot redDot;
        CheckBox checkBox;
    }
}
