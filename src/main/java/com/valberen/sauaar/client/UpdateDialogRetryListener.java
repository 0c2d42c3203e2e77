/*
 * Handles the retry dialog's buttons. The positive button (-1) drops the held dialog, reports
 * onRetry, resets the pop record, prepares a retry and restarts the app if it is the target. The
 * negative button (-2) reports onSkip, dismisses the dialog, and kills the process for a
 * non-optional update.
 */
package com.valberen.sauaar.client;

import android.content.Context;
import android.os.Process;

import com.valberen.sauaar.ui.dialog.UpdateDialog;

final class UpdateDialogRetryListener implements UpdateDialog.OnButtonClickListener {

    final SelfUpdateAgent agent;
    final UpdateCallback callback;
    final UpdateDialog dialog;

    UpdateDialogRetryListener(SelfUpdateAgent agent, UpdateCallback callback, UpdateDialog dlg){
        this.agent = agent;
        this.callback = callback;
        this.dialog = dlg;
    }
    // which: -1 positive button, -2 negative button
    @Override
    public final void onClick(final int which)
    {
        // Unlike the negative branch, this branch does not dismiss the dialog.
        if (which == -1)
        {
            agent.dialogHolder.set(null);
            if (callback!=null){
                callback.onRetry();
            }
            agent.context.getSharedPreferences("sau_aar_update_dialog_record", Context.MODE_PRIVATE).edit().putInt("sp_last_pop_update_dialog", 0).apply();
            agent.prepareRetry();
            // The restart happens only when the update targets the running app's own package.
            if (agent.targetPackageName.equals(agent.context.getPackageName())) {
                agent.restartApp();
            }
            return;
        }
        if (which == -2)
        {
            agent.dialogHolder.set(null);
            if (callback!=null){
                callback.onSkip();
            }
            dialog.dismiss();
            // a non-optional update may not be skipped: leave the app
            if (!agent.isOptionalUpdate())
            {
                Process.killProcess(Process.myPid());
            }
        }
    }
}
