/*
 * Builder collects the dialog and listener options, and checkForUpdate runs the checker through
 * UpdateTaskRunnable on the calling thread. The checker from buildChecker asks UpdateService and,
 * in its result callback, stores whether the update is optional, shows the dialog when a version
 * was found, and then reports to the listener. The dialog's buttons and cancel go to listener
 * objects that call back into the overridden actions below. The optional field and dialogHolder
 * are state shared between the callback, the dialog and those listeners.
 */
package com.valberen.sauaar.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.heytap.lab.R;
import com.valberen.sau.UpdateService;
import com.valberen.sauaar.ui.dialog.UpdateDialog;

/**
 * The update client's agent for the app itself: it asks the system update app whether there is
 * a newer version of the app and, when there is, shows the client's dialog to install it.
 */
public class AppUpdateAgent extends SelfUpdateAgent {
    private final int style;
    private final String message;
    private final UpdateCheckListener listener;
    private final boolean cancelable;
    private final int checkType;
    private final int textColor;
    /**
     * This stays true until a check result sets it; showDialog and isOptionalUpdate both read it.
     */
    private boolean optional = true;

    private AppUpdateAgent(Builder builder) {
        super(builder.context, builder.context.getPackageName());
        style = builder.style;
        message = builder.message;
        listener = builder.listener;
        cancelable = builder.cancelable;
        checkType = builder.checkType;
        textColor = builder.textColor;
    }

    /** Whether the system update app has a newer version of the app. */
    public boolean hasUpdate() {
        return UpdateService.hasUpdate(context, targetPackageName);
    }

    /** Checks for an update; the result goes to the listener, an update found to the dialog. */
    public void checkForUpdate() {
        // run() is called directly, so no new thread is started here. currentChecker is null after
        // prepareRetry.
        new UpdateTaskRunnable(currentChecker, this, listener).run();
    }

    /** Dismisses the dialog on screen, if any. */
    public void dismissDialog() {
        // getAndSet(null) means only one caller gets the dialog, so a repeated or concurrent call
        // finds null and does nothing.
        UpdateDialog dialog = dialogHolder.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    boolean isOptionalUpdate() {
        return optional;
    }

    /** The user accepted: the system update app installs the update. */
    @Override
    void clearUpdateFlag() {
        UpdateService.install(targetPackageName);
    }

    @Override
    void relaunchApp() {
        // This is null when the package has no launcher activity, and then nothing is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
        if (launch != null) {
            // NEW_TASK is needed when context is not an Activity; CLEAR_TASK drops the activities
            // already in the task, so the app starts over.
            context.startActivity(launch.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    void prepareRetry() {
        currentChecker = null;
    }

    @Override
    void restartApp() {
        relaunchApp();
    }

    @Override
    UpdateChecker buildChecker(UpdateCallback callback) {
        // The returned checker does nothing until check() is called, and each call queries
        // UpdateService again.
        return () -> UpdateService.check(context, targetPackageName,
                (versionCode, versionName, optional) -> {
                    // This is set before showDialog, so the negative button's text and the cancel
                    // listener match this result.
                    this.optional = optional;
                    // Only a positive version code counts as found: a code of 0 shows no dialog,
                    // and the listener gets found = false.
                    boolean found = versionCode > 0;
                    if (found) {
                        showDialog(callback, versionName);
                    }
                    // The listener is told of every result, found or not, after any dialog is
                    // shown.
                    if (listener != null) {
                        listener.onCheckResult(checkType, versionCode, found);
                    }
                });
    }

    private void showDialog(UpdateCallback callback, String versionName) {
        UpdateDialog dialog = new UpdateDialog(context, style);
        // Both buttons share this action listener, which tells them apart by which: -1 for
        // positive, -2 for negative.
        UpdateDialogActionListener actions = new UpdateDialogActionListener(this, callback, dialog);
        DialogInterface.OnClickListener buttons = (shown, which) -> actions.onClick(which);
        dialog.setTitle(context.getString(R.string.sau_update_title, versionName));
        dialog.setMessage(message != null ? message : context.getString(R.string.sau_update_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.sau_update_install), buttons);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(
                optional ? R.string.sau_update_later : R.string.sau_update_quit), buttons);
        dialog.setCancelable(cancelable);
        // Back or an outside touch, when cancelable allows it, goes to a different listener for a
        // mandatory update.
        dialog.setOnCancelListener(optional ? new UpdateCancelListener(this, callback)
                : new ForcedCancelListener(this, callback));
        // The dialog is stored before it is shown, so dismissDialog can reach it.
        dialogHolder.set(dialog);
        dialog.show();
        // The message view exists only once the dialog is shown, hence this comes after show(); a
        // textColor of 0 keeps the theme's colour.
        TextView text = dialog.findViewById(android.R.id.message);
        if (text != null && textColor != 0) {
            text.setTextColor(textColor);
        }
    }

    /** Builds the agent: the dialog's theme, message, cancelability and text colour, the listener. */
    public static class Builder {
        /**
         * The defaults are no message (the string resource is used), no listener, cancelable,
         * check type 0 and text colour 0.
         */
        final Context context;
        final int style;
        String message;
        UpdateCheckListener listener;
        boolean cancelable = true;
        /**
         * The check type is not used by the agent; it is passed back unchanged in onCheckResult.
         */
        int checkType;
        int textColor;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListener(UpdateCheckListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCheckType(int checkType) {
            this.checkType = checkType;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public AppUpdateAgent build() {
            return new AppUpdateAgent(this);
        }
    }
}
