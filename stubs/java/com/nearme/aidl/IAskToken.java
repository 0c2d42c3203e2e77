package com.nearme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the account app's token service interface (part of the sign-in stand-in, see
 * com.heytap.usercenter.accountsdk.AccountTokenService). The account app runs in this process
 * here, so the binder is a local one.
 */
public interface IAskToken extends IInterface {
    void registerCallback(ICallBack callback) throws RemoteException;

    void unregisterCallback(ICallBack callback) throws RemoteException;

    UserEntity reqToken(String packageName) throws RemoteException;

    UserEntity reqReSignin(String packageName) throws RemoteException;

    UserEntity reqCheckPwd(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IAskToken {
        private static final String DESCRIPTOR = "com.nearme.aidl.IAskToken";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAskToken asInterface(IBinder binder) {
            return binder == null ? null : (IAskToken) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
