/*
 * When a dialog is cancelled, clears the agent's held dialog and then calls onCancel on the
 * callback if one was given. It differs from ForcedCancelListener only in which callback method it
 * calls.
 */
package com.valberen.sauaar.client;

import android.content.DialogInterface;

import com.valberen.sauaar.util.LogUtil;

final class UpdateCancelListener implements DialogInterface.OnCancelListener {

    final SelfUpdateAgent agent;
    final UpdateCallback callback;

    UpdateCancelListener(SelfUpdateAgent agent, UpdateCallback callback){
        this.agent = agent;
        this.callback = callback;
    }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        LogUtil.debug("SauSelfUpdateAgent", "onCancel");
        agent.dialogHolder.set(null);
        // A null callback is allowed; the dialog is still cleared.
        if (callback!=null){
            callback.onCancel();
        }
    }
}
