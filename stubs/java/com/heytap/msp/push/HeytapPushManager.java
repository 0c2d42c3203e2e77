package com.heytap.msp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the vendor push SDK's entry point (com.heytap.msp, not served; the push service
 * is a system app of the vendor's devices). It registers the app: the register id is derived
 * from the package and app key, and the result goes to the callback. The push service delivers a
 * data message to a registered app by starting the app's service for ACTION_DATA_MESSAGE.
 */
public final class HeytapPushManager {
    public static final String ACTION_DATA_MESSAGE = "com.heytap.msp.push.action.DATA_MESSAGE";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_DESCRIPTION = "description";

    private static Context sContext;
    private static final Set<String> registered = new HashSet<>();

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
        synchronized (registered) {
            registered.add(context.getPackageName());
        }
        callback.onRegister(0, UUID.nameUUIDFromBytes(
                (context.getPackageName() + "/" + appKey).getBytes()).toString());
    }

    /**
     * The push service delivers a data message to a registered app; false when the app has not
     * registered or declares no service for it.
     */
    public static boolean deliverDataMessage(Context context, String packageName, String content,
            String description) {
        synchronized (registered) {
            if (!registered.contains(packageName)) {
                return false;
            }
        }
        Intent intent = new Intent(ACTION_DATA_MESSAGE).setPackage(packageName);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        intent.setComponent(new ComponentName(packageName, services.get(0).serviceInfo.name))
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_DESCRIPTION, description);
        return context.startService(intent) != null;
    }
}
