/*
 * Answers both token interfaces from AccountAgent's signed-in account; onBind gives the app-code
 * binder only for the app-code action and the plain one otherwise, and registered callbacks are
 * dropped, so no ICallBack is ever called.
 */
package com.heytap.usercenter.accountsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.service.accountsdk.ServiceConstants;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.nearme.aidl.IAskToken;
import com.nearme.aidl.IAskTokenByAppCode;
import com.nearme.aidl.ICallBack;
import com.nearme.aidl.UserEntity;

/**
 * Stand-in for the account app's token services (the sign-in service, not rebuilt here; see
 * AccountAgent): every request is answered with the signed-in account's name and token, or as
 * signed out.
 */
public class AccountTokenService extends Service {
    public static final int RESULT_OK = 30001000;
    public static final int RESULT_SIGNED_OUT = 30001001;

    static UserEntity answer() {
        AccountEntity entity = AccountAgent.getAccountEntity();
        return entity == null
                ? new UserEntity(RESULT_SIGNED_OUT, "not signed in", "", "")
                : new UserEntity(RESULT_OK, "success", entity.accountName, entity.authToken);
    }

    private final IAskToken.Stub token = new IAskToken.Stub() {
        @Override
        public void registerCallback(ICallBack callback) {
        }

        @Override
        public void unregisterCallback(ICallBack callback) {
        }

        @Override
        public UserEntity reqToken(String packageName) {
            return answer();
        }

        @Override
        public UserEntity reqReSignin(String packageName) {
            return answer();
        }

        @Override
        public UserEntity reqCheckPwd(String packageName) {
            return answer();
        }
    };

    private final IAskTokenByAppCode.Stub appCode = new IAskTokenByAppCode.Stub() {
        @Override
        public void registerCallback(ICallBack callback) {
        }

        @Override
        public void unregisterCallback(ICallBack callback) {
        }

        @Override
        public UserEntity reqToken(String packageName, String appCode) {
            return answer();
        }

        @Override
        public UserEntity reqReSignin(String packageName, String appCode) {
            return answer();
        }

        @Override
        public UserEntity reqSwitchAccount(String packageName, String appCode) {
            return answer();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return ServiceConstants.getAppCodeServiceAction().equals(intent.getAction()) ? appCode : token;
    }
}
