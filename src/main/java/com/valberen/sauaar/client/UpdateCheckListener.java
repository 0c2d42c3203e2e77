package com.valberen.sauaar.client;

/**
 * The app's listener of a self-update check: the check's result, and the dialog's answers of
 * UpdateCallback.
 */
public class UpdateCheckListener extends UpdateCallback {
    /**
     * The check's result: the check type the agent was built with, the version code offered (0
     * for none), and whether an update was found.
     */
    public void onCheckResult(int type, int versionCode, boolean found) {
    }

    /**
     * The user turned down the download and install of the update.
     */
    public void onUpdateDeclined() {
    }

    @Override
    public void onCancel() {
        onUpdateDeclined();
    }
}
