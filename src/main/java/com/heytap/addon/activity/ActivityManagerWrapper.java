package com.heytap.addon.activity;

import android.app.OplusActivityManager;
import android.app.OppoActivityManager;
import android.os.RemoteException;

import com.heytap.addon.version.BuildVersion;

/**
 * Manage the activity.
 */
public class ActivityManagerWrapper {

    /**
     * Only one of the two managers is created, chosen by the SDK check that every method repeats;
     * the other field stays null.
     */
    private OplusActivityManager oplusManager;
    private OppoActivityManager oppoManager;

    /**
     * A constructor of ActivityManagerWrapper.
     */
    public ActivityManagerWrapper() {
        if (BuildVersion.isAndroid11OrLater()) {
            oplusManager = new OplusActivityManager();
        } else {
            oppoManager = new OppoActivityManager();
        }
    }

    /**
     * Handle the application from the ControlCenter.
     *
     * @param packageName name of the package
     * @param shouldRunIn value passed on to the activity manager
     * @throws RemoteException if transaction error
     */
    public void handleControlCenterApp(String packageName, int shouldRunIn) throws
            RemoteException {
        // This check must match the constructor's, because only the manager it picked was created.
        if (BuildVersion.isAndroid11OrLater()) {
            oplusManager.handleAppFromControlCenter(packageName, shouldRunIn);
        } else {
            oppoManager.handleAppFromControlCenter(packageName, shouldRunIn);
        }
    }
}
