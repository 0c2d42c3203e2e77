package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.usercenter.accountsdk.model.AccountEntity;

/**
 * Stand-in for the account SDK's task that reads the signed-in account from the account app
 * (part of the sign-in stand-in, see AccountAgent). It starts itself and hands the account, or
 * null when signed out, to onPostExecute on the main thread.
 */
public abstract class AccountAsyncTask {
    public AccountAsyncTask(Context context, String packageName) {
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(AccountAgent.getAccountEntity()));
    }

    public abstract void onPostExecute(AccountEntity account);
}
