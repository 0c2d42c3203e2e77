package com.valberen.sauaar.client;

/**
 * 升级回调类
 */
public class UpdateCallback {
    private SelfUpdateAgent agent;
    /**
     * called when user confirms the update
     */
    public void onConfirm(){};

    /**
     * called when user cancels the update dialog or clicks its negative button
     */
    public void onCancel(){};

    /**
     * called when user clicks retry
     */
    public void onRetry(){};

    /**
     * called when user skips the update
     */
    public void onSkip(){};

    /**
     * Does nothing unless overridden, like every callback here, so a subclass overrides only the
     * events it needs.
     */
    public void onProgress(int percent, int type, boolean bFinish){};

    void setAgent(SelfUpdateAgent agent){
        this.agent = agent;
    }
}
