package com.valberen.sau;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's system update app (a system app of the vendor's devices, not rebuilt
 * here), which the update client asks about its app. It holds the updates it is given, as its
 * server would offer them, answers whether a package has a newer version than the one installed,
 * and calls a check back on the main thread. Installing an update drops it.
 */
public final class UpdateService {
    /** A check's answer: versionCode is 0 when there is no update. */
    public interface Callback {
        void onResult(int versionCode, String versionName, boolean optional);
    }

    private static final class Update {
        final int versionCode;
        final String versionName;
        final boolean optional;

        Update(int versionCode, String versionName, boolean optional) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.optional = optional;
        }
    }

    private static final Map<String, Update> updates = new HashMap<>();

    private UpdateService() {
    }

    /** Offers a version of a package; optional says whether the user may refuse it. */
    public static synchronized void offer(String packageName, int versionCode, String versionName,
            boolean optional) {
        updates.put(packageName, new Update(versionCode, versionName, optional));
    }

    public static boolean hasUpdate(Context context, String packageName) {
        return find(context, packageName) != null;
    }

    public static void check(Context context, String packageName, Callback callback) {
        Update update = find(context, packageName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (update == null) {
                callback.onResult(0, "", true);
            } else {
                callback.onResult(update.versionCode, update.versionName, update.optional);
            }
        });
    }

    /** Installs the offered version; the package has no update after it. */
    public static synchronized void install(String packageName) {
        updates.remove(packageName);
    }

    private static synchronized Update find(Context context, String packageName) {
        Update update = updates.get(packageName);
        if (update == null) {
            return null;
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(packageName, 0)
                    .getLongVersionCode();
            return update.versionCode > installed ? update : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
