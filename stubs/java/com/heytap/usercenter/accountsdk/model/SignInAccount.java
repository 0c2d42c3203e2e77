package com.heytap.usercenter.accountsdk.model;

/**
 * Stand-in for the account SDK's sign-in result (part of the sign-in stand-in, see AccountAgent).
 */
public class SignInAccount {
    public boolean isLogin;
    public String token;
    public String deviceId;
    public String resultCode;
    public String resultMsg;
    public BasicUserInfo userInfo;

    @Override
    public String toString() {
        return "SignInAccount{isLogin=" + isLogin + ", resultCode='" + resultCode + "', resultMsg='"
                + resultMsg + "', userInfo=" + (userInfo == null ? null : userInfo.toJson()) + "}";
    }
}
