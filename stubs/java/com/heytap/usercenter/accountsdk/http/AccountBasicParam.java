package com.heytap.usercenter.accountsdk.http;

/**
 * Stand-in for the account SDK's request body of the basic user info (part of the sign-in
 * stand-in, see com.heytap.usercenter.accountsdk.AccountAgent).
 */
public class AccountBasicParam {
    public final String authToken;

    public AccountBasicParam(String authToken) {
        this.authToken = authToken;
    }
}
