package com.heytap.usercenter.accountsdk.utils;

/**
 * Stand-in for the account SDK's result messages (part of the sign-in stand-in, see AccountAgent):
 * the message of each result code the SDK sets.
 */
public class StatusCodeUtil {
    public static String matchResultMsg(String code) {
        switch (code) {
            case "1000":
                return "success";
            case "1002":
                return "no account";
            case "1003":
                return "request failed";
            case "2000":
                return "from cache";
            case "2001":
                return "not signed in";
            default:
                return "unknown";
        }
    }
}
