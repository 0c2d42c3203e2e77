package com.nearme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the account app's token service by app code (part of the sign-in stand-in, see
 * com.heytap.usercenter.accountsdk.AccountTokenService). The account app runs in this process
 * here, so the binder is a local one.
 */
public interface IAskTokenByAppCode extends IInterface {
    void registerCallback(ICallBack callback) throws RemoteException;

    void unregisterCallback(ICallBack callback) throws RemoteException;

    UserEntity reqToken(String packageName, String appCode) throws RemoteException;

    UserEntity reqReSignin(String packageName, String appCode) throws RemoteException;

    UserEntity reqSwitchAccount(String packageName, String appCode) throws RemoteException;

    abstract class Stub extends Binder implements IAskTokenByAppCode {
        private static final String DESCRIPTOR = "com.nearme.aidl.IAskTokenByAppCode";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAskTokenByAppCode asInterface(IBinder binder) {
            return binder == null ? null : (IAskTokenByAppCode) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
