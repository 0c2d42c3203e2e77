package android.app;

import android.os.RemoteException;

/**
 * Stand-in for the vendor's activity manager of the device's framework (Oplus generation), which
 * only the vendor's system has: this process has no control center to hand an app to.
 */
public class OplusActivityManager {
    public void handleAppFromControlCenter(String packageName, int shouldRunIn) throws RemoteException {
    }
}
