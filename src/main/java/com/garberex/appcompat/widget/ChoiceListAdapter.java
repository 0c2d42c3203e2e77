/*
 * Fills list rows from parallel arrays of item text and optional summaries. The check mark shown
 * in getView comes from the ListView's checked state, not from the adapter. The static helpers
 * bindRow, showChecked and updateRow are also used by ChoiceListCursorAdapter, so changing them
 * changes both adapters.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import coui.support.appcompat.R;

/**
 * Rows of a choice list: item text, optional summary, and a check mark that follows the list
 * view's checked state.
 */
public class ChoiceListAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final CharSequence[] items;
    private final CharSequence[] summaries;
    private final boolean[] checkedItems;

    public ChoiceListAdapter(Context context, int layout, CharSequence[] items, CharSequence[] summaries,
                             boolean[] checkedItems, boolean multiChoice) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.summaries = summaries;
        // The caller's array itself is stored, and only for multiple choice, so updates written to
        // it are visible to the caller; in single choice the array is dropped and never written.
        this.checkedItems = multiChoice ? checkedItems : null;
    }

    public ChoiceListAdapter(Context context, int layout, CharSequence[] items, CharSequence[] summaries) {
        this(context, layout, items, summaries, null, false);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is its text.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; otherwise it inflates the given layout
        // without attaching it to the parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        // A null summaries array, or one shorter than items, gives null for the missing positions,
        // and bindRow then hides the summary.
        CharSequence summary = summaries != null && position < summaries.length ? summaries[position] : null;
        bindRow(view, items[position], summary);
        // The check mark follows the ListView's checked state, so a recycled row never keeps the
        // check mark of the item it showed before.
        showChecked(view, parent, position);
        return view;
    }

    /**
     * Sets the row's check mark from the list view's checked state at position.
     */
    static void showChecked(View row, ViewGroup parent, int position) {
        ((CompoundButton) row.findViewById(R.id.checkbox))
                .setChecked(parent instanceof ListView && ((ListView) parent).isItemChecked(position));
    }

    /**
     * The row layout must contain text1, text2 and a CompoundButton with the id checkbox, or the
     * casts and setText calls here and in showChecked fail.
     */
    static void bindRow(View row, CharSequence text, CharSequence summary) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
        TextView summaryView = row.findViewById(android.R.id.text2);
        summaryView.setText(summary);
        // A null summary hides its view with GONE, so the row takes no space for it.
        summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
    }

    /**
     * State 2 checks the row at position, any other state unchecks it.
     */
    public void updateCheckboxState(int state, int position, ListView listView) {
        if (checkedItems != null) {
            // Writes to the caller's array only in multiple choice; the ListView's own checked
            // state is not changed here.
            checkedItems[position] = state == 2;
        }
        updateRow(state, position, listView);
    }

    static void updateRow(int state, int position, ListView listView) {
        // Visible children are indexed from the first visible position. For example, with first
        // visible position 10, position 12 is child 2. A row that is off screen gives null and is
        // skipped, and getView sets its check mark when it scrolls back into view.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            ((CompoundButton) row.findViewById(R.id.checkbox)).setChecked(state == 2);
        }
    }
}
