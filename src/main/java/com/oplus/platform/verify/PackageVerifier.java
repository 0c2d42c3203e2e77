/*
 * Caches per-package verification records in an LruCache bounded by PlatformInfo.cacheSize;
 * putEntry stores a record stamped with a fresh expiry, the current package state and a token, and
 * isCacheValid accepts it only while all three still match. It also checks signatures against the
 * signature of the "android" package.
 */
package com.oplus.platform.verify;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.oplus.platform.PlatformInfo;
import com.oplus.platform.util.PackageUtil;
import com.oplus.platform.util.SignatureUtil;
import com.oplus.platform.verify.record.VerifyRecord;

public class PackageVerifier {
    private String platformPackage;
    private final LruCache<String, VerifyRecord> cache = new LruCache<>(PlatformInfo.cacheSize);
    private final Context mContext;

    public PackageVerifier(Context context) {
        this.mContext = context;
    }

    // Compares the given value against the one of the "android" system package
    public boolean isPlatformPackage(String signature) {
        // The signature is looked up once and reused; an empty result is looked up again on the
        // next call.
        if (TextUtils.isEmpty(this.platformPackage)) {
            this.platformPackage = SignatureUtil.getSignature(this.mContext, "android");
        }
        return TextUtils.equals(this.platformPackage, signature);
    }

    public boolean isCacheValid(String packageName, String token) {
        // The package's current state is compared with the one recorded by putEntry, so a changed
        // package invalidates its record.
        String packageState = PackageUtil.getPackageState(this.mContext, packageName);
        VerifyRecord verifyRecord = this.cache.get(packageName);
        if (verifyRecord == null || verifyRecord.isExpired()) {
            return false;
        }
        if (!TextUtils.equals(token, verifyRecord.getToken())) {
            return false;
        }
        if (TextUtils.equals(packageState, verifyRecord.getPackageState())) {
            return true;
        }
        return false;
    }

    public void putEntry(String packageName, VerifyRecord verifyRecord, String token) {
        verifyRecord.resetExpiry();
        verifyRecord.refreshPackageState();
        verifyRecord.setToken(token);
        this.cache.put(packageName, verifyRecord);
    }

    /**
     * Only the cached record is consulted, without expiry or token checks; an uncached package is
     * never verified.
     */
    public boolean isTingleVerified(String target, String packageName) {
        VerifyRecord verifyRecord = this.cache.get(packageName);
        if (verifyRecord != null) {
            return verifyRecord.hasPermission("tingle", target);
        }
        return false;
    }
}
