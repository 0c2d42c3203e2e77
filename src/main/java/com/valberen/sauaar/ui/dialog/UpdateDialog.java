package com.valberen.sauaar.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The update client's dialog; its buttons report to an OnButtonClickListener (-1 positive, -2
 * negative).
 */
public class UpdateDialog extends AlertDialog {
    public interface OnButtonClickListener {
        void onClick(int which);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }
}
