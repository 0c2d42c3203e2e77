/*
 * Handles the update dialog's buttons. The negative button (-2) drops the held dialog, reports
 * onCancel, dismisses, and kills the process unless the update is optional. The positive button
 * (-1) reports onConfirm, resets the stored pop record, clears the update flag and, when the
 * target package is this app, relaunches it. Any other value does nothing.
 */
package com.valberen.sauaar.client;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.valberen.sauaar.ui.dialog.NightModeHelper;
import com.valberen.sauaar.ui.dialog.UpdateDialog;

final class UpdateDialogActionListener implements UpdateDialog.OnButtonClickListener {

    final SelfUpdateAgent agent;
    final UpdateCallback callback;
    final UpdateDialog dialog;

    UpdateDialogActionListener(SelfUpdateAgent agent, UpdateCallback callback, UpdateDialog dlg){
        this.agent = agent;
        this.callback = callback;
        this.dialog = dlg;
    }

    // which: -1 positive button, -2 negative button
    @Override
    public final void onClick(final int which)
    {
        // Any value other than -1 returns here, and only -2 has an effect.
        if ((which != -1) )
        {
            if (which == -2)
            {
                agent.dialogHolder.set(null);
                if (callback != null) {
                    callback.onCancel();
                }
                dialog.dismiss();
                // a non-optional update may not be refused: leave the app
                if (!agent.isOptionalUpdate())
                {
                    Process.killProcess(Process.myPid());
                }
            }
            return;
        }
        if (callback != null) {
            callback.onConfirm();
        }
        // Writes 0 under the dialog record key with apply(), which saves asynchronously.
        agent.context.getSharedPreferences("sau_aar_update_dialog_record", Context.MODE_PRIVATE).edit().putInt("sp_last_pop_update_dialog", 0).apply();
        agent.clearUpdateFlag();
        NightModeHelper nightModeHelper = new NightModeHelper(agent.context);
        // Night mode is applied only for a non-optional update of this app, and only from an
        // Activity that is not finishing.
        if (((agent.context instanceof Activity)) && (!((Activity)agent.context).isFinishing()) && (!agent.isOptionalUpdate()) && (agent.targetPackageName.equals(agent.context.getPackageName())))
        {
            nightModeHelper.apply();
        }
        if (agent.targetPackageName.equals(agent.context.getPackageName())) {
            agent.relaunchApp();
        }    }
}
