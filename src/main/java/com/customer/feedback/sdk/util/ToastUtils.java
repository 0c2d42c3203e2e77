/*
 * Shows a short toast, first cancelling the one this class showed before so rapid messages replace
 * rather than queue.
 */
package com.customer.feedback.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast currentToast;

    public static void showToast(Context context, String text) {
        if(currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        currentToast.show();
    }
}
