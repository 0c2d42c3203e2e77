package com.heytap.usercenter.accountsdk.model;

/**
 * Stand-in for the account SDK's signed-in account as the account app keeps it (part of the
 * sign-in stand-in, see AccountAgent).
 */
public class AccountEntity {
    public String accountName;
    public String ssoid;
    public String authToken;
    public String deviceId;
}
