/*
 * Wraps a COUIAlertController in an AppCompatDialog. The setters forward title, message, view and
 * buttons to the controller, and onCreate has it install its layout, so these values must be set
 * before the dialog is first shown. The Builder gathers the same values, storing buttons in slots
 * indexed -1 - which. create() replays them onto a new dialog in a fixed order: type, title,
 * message, view, buttons, cancelable, then key listener.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

/**
 * An alert dialog laid out by COUIAlertController: in the centre (type 0) or at the bottom.
 */
public class COUIAlertDialog extends AppCompatDialog {

    final COUIAlertController mAlert;

    public COUIAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        // getContext() returns the context the super constructor themed with themeResId, so the
        // controller is built with the dialog's theme.
        mAlert = new COUIAlertController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first creation, after super.onCreate, so the layout reads whatever the setters
        // stored up to that point.
        mAlert.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Both copies are kept: super sets the window's title, and the controller keeps its own.
        mAlert.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }

    public void setView(View view) {
        mAlert.setView(view);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mAlert.setButton(whichButton, text, listener);
    }

    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    /**
     * A dialog that can't be cancelled isn't cancelled by a tap beside its panel either.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mAlert.setCancelableOutside(flag);
    }

    /**
     * Collects what the dialog shows; create() creates it.
     */
    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * Indexed by -1 - DialogInterface.BUTTON_*: positive, negative, neutral.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners =
                new DialogInterface.OnClickListener[3];
        private DialogInterface.OnKeyListener mOnKeyListener;
        /**
         * Dialogs stay cancelable unless the Builder sets otherwise.
         */
        private boolean mCancelable = true;
        private int mDialogType;

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        /** Title from a string resource. */
        public Builder setTitle(int titleId) {
            // getText keeps any styling in the string resource, where getString would drop it.
            return setTitle(mContext.getText(titleId));
        }

        /** Title. */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** Custom view, below the message. */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** Message. */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** Message from a string resource. */
        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        /** Positive button. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        /** Positive button. */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        /** Negative button. */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_NEGATIVE, mContext.getText(textId), listener);
        }

        /** Neutral button. */
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_NEUTRAL, mContext.getText(textId), listener);
        }

        /** Key listener. */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        /** Cancelable. */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Dialog type: 0 centre, any other bottom. */
        public Builder setDialogType(int dialogType) {
            mDialogType = dialogType;
            return this;
        }

        private Builder button(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
            // For example, BUTTON_NEGATIVE = -2 gives slot -1 - (-2) = 1. A value outside -1..-3
            // throws ArrayIndexOutOfBoundsException, and setting a button again overwrites it.
            mButtonTexts[-1 - whichButton] = text;
            mButtonListeners[-1 - whichButton] = listener;
            return this;
        }

        /** Creates the dialog. */
        public COUIAlertDialog create() {
            COUIAlertDialog dialog = new COUIAlertDialog(mContext, mTheme);
            // The dialog has no setter for the type, so it is handed straight to the
            // package-private controller.
            dialog.mAlert.setDialogType(mDialogType);
            // A null title is skipped, so the dialog's setTitle and window title are touched only
            // when a title was given. Message and view are passed even when null.
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            dialog.setMessage(mMessage);
            dialog.setView(mView);
            // Slot i maps back to the DialogInterface value -1 - i, e.g. slot 2 becomes
            // BUTTON_NEUTRAL (-3). A slot with no text is skipped even when it has a listener.
            for (int i = 0; i < mButtonTexts.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(-1 - i, mButtonTexts[i], mButtonListeners[i]);
                }
            }
            // Goes through the overridden setCancelable, so the controller's outside-tap setting
            // follows the same flag.
            dialog.setCancelable(mCancelable);
            // A null listener is passed as it stands and leaves the dialog with no key listener.
            dialog.setOnKeyListener(mOnKeyListener);
            return dialog;
        }
    }
}
