package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * Stand-in for the vendor push SDK's entry point (com.heytap.msp, not served; the push service
 * is a system app of the vendor's devices). It registers the app: the register id is derived
 * from the package and app key, and the result goes to the callback. No messages are delivered.
 */
public final class HeytapPushManager {
    private static Context sContext;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
    }

    /** Push is supported once the SDK is initialised. */
    public static boolean isSupportPush(Context context) {
        return sContext != null;
    }

    public static void register(Context context, String appKey, String appSecret,
            ICallBackResultService callback) {
        if (sContext == null) {
            callback.onError(-1, "push sdk not initialised");
            return;
        }
        callback.onRegister(0, UUID.nameUUIDFromBytes(
                (context.getPackageName() + "/" + appKey).getBytes()).toString());
    }
}
