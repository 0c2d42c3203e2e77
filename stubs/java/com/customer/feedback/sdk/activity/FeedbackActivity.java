package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.FeedbackReleaseStub;
import com.customer.feedback.sdk.util.PermissionUtils;

/**
 * Stand-in for the feedback SDK's page, which shows the vendor's feedback web service (a host,
 * not rebuilt here). It is a plain page listing what the app handed to FeedbackHelper, and it asks
 * for the page's runtime permissions through PermissionUtils as the page does.
 */
public class FeedbackActivity extends Activity {
    private PermissionUtils permissionUtils;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Feedback");
        TextView details = new TextView(this);
        details.setText("env: " + FeedbackReleaseStub.getEnv()
                + "\narea: " + getIntent().getStringExtra(FeedbackHelper.EXTRA_AREA)
                + "\nnetwork agreed: " + getIntent().getBooleanExtra(FeedbackHelper.EXTRA_NETWORK_AGREE, false)
                + "\napp version: " + getIntent().getStringExtra(FeedbackHelper.EXTRA_APP_VERSION)
                + "\naccount: " + getIntent().getStringExtra(FeedbackHelper.EXTRA_ACCOUNT_NAME)
                + " " + getIntent().getStringExtra(FeedbackHelper.EXTRA_ACCOUNT_ID)
                + "\nid: " + getIntent().getStringExtra(FeedbackHelper.EXTRA_ID)
                + "\nredirect: " + getIntent().getBooleanExtra(FeedbackHelper.EXTRA_REDIRECT, false));
        status = new TextView(this);
        page.addView(title);
        page.addView(details);
        page.addView(status);
        setContentView(page);
        permissionUtils = new PermissionUtils(this, () -> status.setText("ready"));
        permissionUtils.checkAndRequestPermissions();
    }

    public void setPermissionRequesting(boolean requesting) {
        status.setText(requesting ? "asking for permissions" : "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        setPermissionRequesting(false);
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
