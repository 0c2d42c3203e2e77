package com.oplus.platform.verify.record;

import android.content.Context;

import com.oplus.platform.PlatformInfo;
import com.oplus.platform.util.PackageUtil;
import com.oplus.platform.verify.ListFilter;

import java.util.Map;

/**
 * Stand-in for the vendor app platform's verification record of a caller package: the targets
 * each permission allows, the token and package state it was verified with, and its expiry
 * (PlatformInfo.cacheTimeout after a reset).
 */
public class VerifyRecord {
    private final Context context;
    private final String packageName;
    private final Map<String, ListFilter> permissions;
    private String token;
    private String packageState;
    private long expiry;

    public VerifyRecord(Context context, String packageName, Map<String, ListFilter> permissions) {
        this.context = context;
        this.packageName = packageName;
        this.permissions = permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiry;
    }

    public void resetExpiry() {
        expiry = System.currentTimeMillis() + PlatformInfo.cacheTimeout;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPackageState() {
        return packageState;
    }

    public void refreshPackageState() {
        packageState = PackageUtil.getPackageState(context, packageName);
    }

    public boolean hasPermission(String permission, String target) {
        ListFilter filter = permissions.get(permission);
        return filter != null && filter.isAllowed(target);
    }
}
