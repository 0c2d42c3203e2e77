package com.nearme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the account app's callback interface (part of the sign-in stand-in, see
 * com.heytap.usercenter.accountsdk.AccountAgent): the account app asks the client to start one of
 * its pages. The account app runs in this process here, so the binder is a local one.
 */
public interface ICallBack extends IInterface {
    void myStartActivity(String packageName, String action) throws RemoteException;

    abstract class Stub extends Binder implements ICallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
