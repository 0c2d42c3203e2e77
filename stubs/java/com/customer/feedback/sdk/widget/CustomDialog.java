package com.customer.feedback.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Stand-in for the feedback page's dialog (part of the feedback page host, see FeedbackActivity):
 * a plain AlertDialog with a title, a message and two buttons, each calling its listener.
 */
public class CustomDialog {
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    public interface OnNegativeClickListener {
        void onNegativeClick();
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private final AlertDialog dialog;

    private CustomDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int positiveText;
        private int negativeText;
        private OnPositiveClickListener positiveListener;
        private OnNegativeClickListener negativeListener;
        private OnBackPressedListener backPressedListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(int textId) {
            this.positiveText = textId;
            return this;
        }

        public Builder setNegativeText(int textId) {
            this.negativeText = textId;
            return this;
        }

        public Builder setListener(OnPositiveClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setListener(OnNegativeClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setListener(OnBackPressedListener listener) {
            this.backPressedListener = listener;
            return this;
        }

        public CustomDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveText, (d, which) -> {
                        if (positiveListener != null) positiveListener.onPositiveClick();
                    })
                    .setNegativeButton(negativeText, (d, which) -> {
                        if (negativeListener != null) negativeListener.onNegativeClick();
                    })
                    .setOnKeyListener((DialogInterface d, int keyCode, KeyEvent event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && backPressedListener != null) {
                            d.dismiss();
                            backPressedListener.onBackPressed();
                            return true;
                        }
                        return false;
                    })
                    .create();
            return new CustomDialog(dialog);
        }
    }
}
