package com.platform.usercenter.basic.provider;

/**
 * Stand-in for the vendor account library's provider of hidden names. The names stay as the code
 * gives them: this stand-in decodes none (the sign-in stand-in answers them as given), and the
 * account app's package is this app, where the sign-in stand-in runs.
 */
public class UCCommonXor8Provider {
    public static final String UC_SERVICE_PACKAGE = "com.heytap.lab";

    public static String getNormalStrByDecryptXOR8(String text) {
        return text;
    }

    public static String getUCServicePackageName() {
        return UC_SERVICE_PACKAGE;
    }
}
