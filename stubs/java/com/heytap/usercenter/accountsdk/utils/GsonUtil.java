package com.heytap.usercenter.accountsdk.utils;

import com.google.gson.Gson;

/**
 * Stand-in for the account SDK's JSON helper (part of the sign-in stand-in, see AccountAgent).
 */
public class GsonUtil {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
