package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry point (com.tencent.tauth, not served; QQ itself is an app
 * of its own). A share hands the page to QQ's share screen for a result; the host activity passes
 * that result to onActivityResultData, which tells the listener how the share ended.
 */
public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, String target, Bundle params, int requestCode,
            IUiListener listener) {
        Uri.Builder uri = Uri.parse("mqqapi://share/" + target).buildUpon()
                .appendQueryParameter("share_id", appId);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            uri.appendQueryParameter(key, value == null ? "" : String.valueOf(value));
        }
        try {
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(QQ_PACKAGE), requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ can't share", e.getMessage()));
        }
    }

    /** Hands a share's result to the listener; false for a request that is not a QQ share. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
