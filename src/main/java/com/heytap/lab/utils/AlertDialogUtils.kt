/*
 * Shows a two-button COUI confirmation dialog using the DialogDarkTheme style. The title and
 * button labels are string resources, and the message is plain text that may be null.
 */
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
                          @StringRes textNegative: Int,
                          @StringRes textPositive: Int,
                          onNegativeListener: DialogInterface.OnClickListener?,
                          onPositiveListener: DialogInterface.OnClickListener)
    {
        // Cancelable is off, so back presses and outside taps do not close the dialog; the user
        // has to press one of its two buttons.
        COUIAlertDialog.Builder(context, R.style.DialogDarkTheme)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(textNegative, onNegativeListener)
                .setPositiveButton(textPositive, onPositiveListener)
                .setCancelable(false).create().show()
    }
}
