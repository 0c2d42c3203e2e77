package com.valberen.sauaar.client;

import android.content.Context;

import com.valberen.sauaar.ui.dialog.UpdateDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The update client's agent for one target package, as its dialog listeners use it: the dialog
 * it keeps on screen, the checker of the running check, and what it does on the user's answers.
 * The agent that talks to the system update app implements the actions.
 */
public abstract class SelfUpdateAgent {
    final Context context;
    final String targetPackageName;
    final AtomicReference<UpdateDialog> dialogHolder = new AtomicReference<>();
    UpdateChecker currentChecker;

    protected SelfUpdateAgent(Context context, String targetPackageName) {
        this.context = context;
        this.targetPackageName = targetPackageName;
    }

    /** Whether the user may refuse the update; a refused mandatory one ends the app. */
    abstract boolean isOptionalUpdate();

    abstract void clearUpdateFlag();

    abstract void relaunchApp();

    abstract void prepareRetry();

    abstract void restartApp();

    abstract UpdateChecker buildChecker(UpdateCallback callback);

    interface UpdateChecker {
        void check();
    }
}
