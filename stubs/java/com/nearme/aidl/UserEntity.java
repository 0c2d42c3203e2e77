package com.nearme.aidl;

/**
 * Stand-in for the account app's answer to a token request (part of the sign-in stand-in, see
 * com.heytap.usercenter.accountsdk.AccountAgent): a result code and message, the account name and
 * its token.
 */
public class UserEntity {
    public int result;
    public String resultMsg;
    public String username;
    public String authToken;

    public UserEntity() {
    }

    public UserEntity(int result, String resultMsg, String username, String authToken) {
        this.result = result;
        this.resultMsg = resultMsg;
        this.username = username;
        this.authToken = authToken;
    }
}
