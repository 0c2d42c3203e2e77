package com.garberex.appcompat.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

/**
 * Rows of a choice list read from a cursor: the label column, and the value column as summary.
 */
public class ChoiceListCursorAdapter extends ResourceCursorAdapter {

    private final String labelColumn;
    private final String valueColumn;

    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layout, String labelColumn,
                                   String checkedColumn, String valueColumn, boolean multiChoice) {
        super(context, layout, cursor, 0);
        this.labelColumn = labelColumn;
        this.valueColumn = valueColumn;
    }

    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layout, String labelColumn,
                                   String valueColumn) {
        this(context, cursor, layout, labelColumn, null, valueColumn, false);
    }

    /**
     * The check mark follows the list view's checked state, which a bound row may have just set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ChoiceListAdapter.showChecked(view, parent, position);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int valueIndex = valueColumn == null ? -1 : cursor.getColumnIndex(valueColumn);
        ChoiceListAdapter.bindRow(view, cursor.getString(cursor.getColumnIndexOrThrow(labelColumn)),
                valueIndex < 0 ? null : cursor.getString(valueIndex));
    }

    /**
     * State 2 checks the row at position, any other state unchecks it.
     */
    public void updateCheckboxState(int state, int position, ListView listView) {
        ChoiceListAdapter.updateRow(state, position, listView);
    }
}
