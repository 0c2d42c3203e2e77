/*
 * Requests the runtime permissions listed in the message map and handles the user's answer.
 * checkAndRequestPermissions either fires the callback at once or asks the activity for the
 * missing permissions under request code 1001 and marks the activity as requesting. The activity
 * is expected to forward the result to onRequestPermissionsResult. That method then fires the
 * callback, finishes the activity, or, when a denied permission can no longer be asked for, shows
 * a dialog leading to the app's system settings page under request code 1002.
 */
package com.customer.feedback.sdk.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.customer.feedback.sdk.R;
import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionUtils {
    public interface PermissionCallback {
        void onAllPermissionsGranted();
    }

    private FeedbackActivity activity;
    private PermissionCallback callback;
    private static final int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Keys are the permissions this class checks; values are string resource ids naming each one
     * in the settings dialog.
     */
    private static final HashMap<String, Integer> permissionMessages = new HashMap<>();
    static {
        permissionMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.color_runtime_read_external_storage);
        permissionMessages.put(Manifest.permission.READ_PHONE_STATE, R.string.color_runtime_read_phone_state);
    }
    /**
     * Built on the first settings prompt, then reused; exposed through getDialog.
     */
    private CustomDialog dialog;

    public PermissionUtils(FeedbackActivity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }


    public void checkAndRequestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // HashMap key order is not fixed, so neither is the order of requested permissions.
        for (String permission : permissionMessages.keySet()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            // onRequestPermissionsResult only acts on code 1001, and the answer arrives later
            // through the activity.
            activity.requestPermissions(params, 1001);
            activity.setPermissionRequesting(true);
        } else {
            if (callback != null)
                callback.onAllPermissionsGranted();
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 低版本直接返回
            return;
        }
        boolean allPermissionGranted = true; //表示权限是否都授予
        // pos walks permissions in step with grantResults, so both arrays must match in length.
        int pos = 0;
        ArrayList<String> disabledPermissions = new ArrayList<>();// 没有取得授权的权限
        if (1001 == requestCode) {
            for (int result : grantResults) {
                if (!(result == PackageManager.PERMISSION_GRANTED)) {
                    // Denials of permissions outside the map are ignored: they neither block the
                    // callback nor appear in the dialog.
                    if (permissionMessages.containsKey(permissions[pos])) {
                        allPermissionGranted = false;
                        // False after a denial means the system will not prompt again, so only the
                        // settings page can grant it.
                        if (!activity.shouldShowRequestPermissionRationale(permissions[pos])) { //是否拒绝并勾选了“不再提示”
                            disabledPermissions.add(permissions[pos]);
                        }
                    }
                }
                pos++;
            }
            //如果全部授予了权限，通知回调
            if (allPermissionGranted) {
                if (callback != null)
                    callback.onAllPermissionsGranted();
            } else if (!disabledPermissions.isEmpty()) {
                showGuideSettingsDialog(disabledPermissions);
            } else {
                activity.finish();
            }
        }
    }


    /**
     * Joins the localized names of the given permissions with the caesura sign for the dialog
     * message.
     */
    public void showGuideSettingsDialog(ArrayList<String> permissions) {
        LogUtil.d("PermissionUtils", "showGuideSettingsDialog");
        StringBuilder permissionsPackage = new StringBuilder();
        String caesuraSign = activity.getString(R.string.caesura_sign);

        int length = permissions.size();
        for (int i = 0; i < length; i++) {
            if (permissionMessages.get(permissions.get(i)) != null) {
                permissionsPackage.append(activity.getString(permissionMessages.get(permissions.get(i))));
                if (i != length - 1) {
                    permissionsPackage.append(caesuraSign);
                }
            }
        }
        // Once built, the dialog keeps its first message; later calls only show it again.
        if (dialog == null) {
            String appName = AppNameUtils.getAppName(activity.getApplicationContext());
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.color_runtime_warning_dialog_title, appName))
                    .setMessage(activity.getString(R.string.color_runtime_warning_dialog_disc,
                            activity.getString(R.string.feedback_app_name), permissionsPackage.toString()))
                    .setPositiveText(R.string.color_runtime_warning_dialog_ok)
                    .setNegativeText(R.string.color_runtime_warning_dialog_cancel)
                    .setListener(new CustomDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            openAppDetailsSettings();
                        }
                    })
                    .setListener(new CustomDialog.OnNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            activity.finish();
                        }
                    })
                    .setListener(new CustomDialog.OnBackPressedListener() {
                        @Override
                        public void onBackPressed() {
                            activity.finish();
                        }
                    });

            dialog = builder.build();
        }
        dialog.show();
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    private void openAppDetailsSettings() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            // 1002 lets the activity recognize its return from settings; if starting fails, the
            // activity finishes.
            activity.startActivityForResult(localIntent, 1002);
        } catch (Exception e) {
            LogUtil.e("PermissionUtils", " intentAppDetails " + e.getMessage());
            activity.finish();
        }
    }
}
