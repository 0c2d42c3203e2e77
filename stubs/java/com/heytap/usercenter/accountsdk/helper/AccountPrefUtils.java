package com.heytap.usercenter.accountsdk.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;

/**
 * Stand-in for the account SDK's cache of user info (part of the sign-in stand-in, see
 * AccountAgent): one JSON entry per account in the app's preferences.
 */
public class AccountPrefUtils {
    private static final String PREFS = "uc_account_user_info";

    public static BasicUserInfo getUserInfo(Context context, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, BasicUserInfo.class);
    }

    public static void saveUserInfo(Context context, String key, BasicUserInfo userInfo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, userInfo.toJson()).apply();
    }
}
