package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.content.Intent;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.http.UCDataRepository;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import java.util.UUID;

/**
 * Stand-in for the account SDK's entry and the sign-in service behind it (the vendor's account
 * app and account server, not rebuilt here). It keeps one account in this process, signed out
 * until the user signs in on its page (SignInActivity) or a test calls signIn. Signing out there
 * sends the account app's logout broadcast. The account info goes through the SDK's
 * UCDataRepository, whose server requests this stand-in answers (UCNetworkManager), as it answers
 * the account app's token service (AccountTokenService).
 */
public class AccountAgent {
    public static final String ACTION_LOGOUT = "com.heytap.usercenter.account_logout";

    private static SignInAccount account;
    private static AccountNameTask.onReqAccountCallback<SignInAccount> pending;

    public static synchronized boolean isLogin(Context context, String appCode) {
        return account != null;
    }

    public static synchronized String getToken(Context context, String appCode) {
        return account == null ? null : account.token;
    }

    /** Opens the account page, where a signed-in user can sign out. */
    public static void startAccountSettingActivity(Context context, String appCode) {
        context.startActivity(new Intent(context, SignInActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Answers the signed-in account at once; otherwise opens the sign-in page and answers when
     * the user signs in there or leaves it.
     */
    public static void reqSignInAccount(Context context, String appCode,
                                        AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        SignInAccount current;
        synchronized (AccountAgent.class) {
            current = account;
            if (current == null) {
                pending = callback;
            }
        }
        if (current != null) {
            callback.onReqFinish(current);
        } else {
            startAccountSettingActivity(context, appCode);
        }
    }

    public static void getSignInAccount(Context context, String appCode,
                                        AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        AccountEntity entity = getAccountEntity();
        if (entity == null) {
            callback.onReqFinish(signedOut());
        } else {
            UCDataRepository.reqAccountInfo(context, entity.authToken, entity, appCode, callback);
        }
    }

    /** The signed-in account as the account app keeps it, null when signed out. */
    public static synchronized AccountEntity getAccountEntity() {
        if (account == null) {
            return null;
        }
        AccountEntity entity = new AccountEntity();
        entity.accountName = account.userInfo.accountName;
        entity.ssoid = account.userInfo.ssoid;
        entity.authToken = account.token;
        return entity;
    }

    /** The user info the account server gives for a token, null for an unknown one. */
    public static synchronized BasicUserInfo getUserInfo(String token) {
        return account != null && account.token.equals(token) ? account.userInfo : null;
    }

    /** Signs the user in under the name given and answers a sign-in request waiting for it. */
    public static SignInAccount signIn(String accountName) {
        SignInAccount signIn = new SignInAccount();
        signIn.isLogin = true;
        signIn.token = UUID.randomUUID().toString();
        signIn.resultCode = "1000";
        signIn.resultMsg = "success";
        signIn.userInfo = new BasicUserInfo();
        signIn.userInfo.ssoid = String.valueOf(Math.abs(accountName.hashCode()));
        signIn.userInfo.userName = accountName;
        signIn.userInfo.accountName = accountName;
        signIn.userInfo.boundPhone = "";
        signIn.userInfo.avatarUrl = "";
        synchronized (AccountAgent.class) {
            account = signIn;
        }
        finishPending(signIn);
        return signIn;
    }

    /** Signs the user out and tells the apps, as the account app does. */
    public static void signOut(Context context) {
        synchronized (AccountAgent.class) {
            account = null;
        }
        context.sendBroadcast(new Intent(ACTION_LOGOUT).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** The sign-in page closed: a request still waiting is answered as signed out. */
    static void pageClosed() {
        finishPending(signedOut());
    }

    private static void finishPending(SignInAccount result) {
        AccountNameTask.onReqAccountCallback<SignInAccount> callback;
        synchronized (AccountAgent.class) {
            callback = pending;
            pending = null;
        }
        if (callback != null) {
            callback.onReqFinish(result);
        }
    }

    private static SignInAccount signedOut() {
        SignInAccount signedOut = new SignInAccount();
        signedOut.isLogin = false;
        signedOut.resultCode = "2001";
        signedOut.resultMsg = "not signed in";
        return signedOut;
    }
}
