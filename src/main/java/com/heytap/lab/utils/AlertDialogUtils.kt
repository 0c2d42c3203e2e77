package com.heytap.lab.utils

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.base.R

object AlertDialogUtils {
    /**
     *  COUI style alert dialog
     */
    fun showConfirmDialog(context: Context,
                          @StringRes title: Int,
                          message: String?,
                          @StringRes textPositive: Int,
                          @StringRes textNegative: Int,
                          onPositiveListener: DialogInterface.OnClickListener?,
                          onNegativeListener: DialogInterface.OnClickListener)
    {
        // Title and button texts are string resource IDs, while the message is a plain string. The
        // dialog uses the DialogDarkTheme style, and each button reports through its own listener.
        COUIAlertDialog.Builder(context, R.style.DialogDarkTheme)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(textPositive, onPositiveListener)
                .setPositiveButton(textNegative, onNegativeListener)
                .setCancelable(false).create().show()
    }
}
