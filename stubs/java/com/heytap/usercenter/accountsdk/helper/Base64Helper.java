package com.heytap.usercenter.accountsdk.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the account SDK's Base64 helper (part of the sign-in stand-in, see AccountAgent).
 */
public class Base64Helper {
    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
