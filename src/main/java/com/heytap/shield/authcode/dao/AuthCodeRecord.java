/*
 * Holds one authorization-code entry: a token, an enabled flag, the owning uid, package name and
 * signature, an expiration, a raw payload and two timestamps. The constructor sets every field
 * except the id, and the getters read them back.
 */
package com.heytap.shield.authcode.dao;

public class AuthCodeRecord {
  /**
   * Stays 0 after construction. Only setId changes it.
   */
  private int mId;
  private String token;
  private boolean enabled;
  private int mUid;
  private String mPackageName;
  private String signature;
  private long expiration;
  private byte[] payload;
  private long issuedAt;
  private long lastUsedAt;

  public AuthCodeRecord(String token, boolean enabled, int uid, String packageName,
      String signature, long expiration, byte[] payload, long issuedAt,
      long lastUsedAt) {
    this.token = token;
    this.enabled = enabled;
    this.mUid = uid;
    this.mPackageName = packageName;
    this.signature = signature;
    this.expiration = expiration;
    // The array is stored by reference and getPayload returns that same array, so later writes by
    // the caller show through the record.
    this.payload = payload;
    this.issuedAt = issuedAt;
    this.lastUsedAt = lastUsedAt;
  }

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    this.mId = id;
  }

  public String getToken() {
    return token;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public int getUid() {
    return mUid;
  }

  public String getPackageName() {
    return mPackageName;
  }

  public String getSignature() {
    return signature;
  }

  public long getExpiration() {
    return expiration;
  }

  public byte[] getPayload() {
    return payload;
  }

  public long getIssuedAt() {
    return issuedAt;
  }

  public long getLastUsedAt() {
    return lastUsedAt;
  }
}
