package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A list dialog at the bottom of the screen: one row per item, each in its own colour. A tap on a
 * row calls the listener with the row's position; the listener dismisses the dialog.
 */
public class ColorListDialog extends COUIAlertDialog {

    public ColorListDialog(Context context, int themeResId) {
        super(context, themeResId);
        mAlert.setDialogType(1);
    }

    /**
     * Call before show. colors[i] is the text colour of items[i]; without one the row keeps the
     * default colour.
     */
    public void setItems(CharSequence[] items, final int[] colors, final DialogInterface.OnClickListener listener) {
        AlertController.AlertParams params = new AlertController.AlertParams(getContext());
        params.mAdapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (colors != null && position < colors.length) {
                    row.setTextColor(colors[position]);
                }
                return row;
            }
        };
        params.apply(mAlert);
        mAlert.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(ColorListDialog.this, position);
            }
        });
    }
}
