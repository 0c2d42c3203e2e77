package com.garberex.appcompat.widget.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import coui.support.appcompat.R;

import java.util.List;

/**
 * A popup list window: a list of PopupListItem rows shown under an anchor view.
 */
public class PopupListWindow extends PopupWindow {

    private final Context context;
    private final ListView listView;

    public PopupListWindow(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setDivider(null);
        setContentView(listView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getDrawable(R.drawable.coui_popup_list_window_background));
    }

    /** Whether a tap outside the window dismisses it. */
    public void setDismissTouchOutside(boolean dismissTouchOutside) {
        setOutsideTouchable(dismissTouchOutside);
    }

    /** Whether the window takes the focus while shown, so that the back key dismisses it. */
    public void setWindowFocusable(boolean focusable) {
        setFocusable(focusable);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** The rows. */
    public void setItemList(List<PopupListItem> items) {
        listView.setAdapter(new PopupListWindowAdapter(context, items));
    }

    /** Shows the window under the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
