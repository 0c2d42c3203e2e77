/*
 * When a dialog is cancelled, clears the agent's held dialog and reports the cancel to the
 * optional callback as a skip (onSkip), not as a cancel.
 */
package com.valberen.sauaar.client;

import android.content.DialogInterface;

import com.valberen.sauaar.util.LogUtil;

final class ForcedCancelListener implements DialogInterface.OnCancelListener{

    final SelfUpdateAgent agent;
    final UpdateCallback callback;
    ForcedCancelListener(SelfUpdateAgent agent, UpdateCallback callback){
        this.agent = agent;
        this.callback = callback;
    }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        LogUtil.debug("SauSelfUpdateAgent", "onCancel");
        // The held dialog is cleared before the callback runs, so the callback sees no dialog
        // held.
        agent.dialogHolder.set(null);
        if (callback!=null){
            callback.onSkip();
        }
    }
}
