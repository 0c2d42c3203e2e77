package com.heytap.usercenter.accountsdk.model;

import com.google.gson.Gson;

/**
 * Stand-in for the account SDK's user info model (part of the sign-in stand-in, see AccountAgent),
 * as the account server sends it.
 */
public class BasicUserInfo {
    public String ssoid;
    public String userName;
    public String accountName;
    public String boundPhone;
    public String avatarUrl;
    public long validTime;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
