/*
 * Gathers feedback settings in static fields and packs them into Intent extras that launch
 * FeedbackActivity. Because the setters write class-wide fields, not the instance, they work
 * before or after getInstance, and each open reads whatever values are current at that moment.
 * getInstance lazily builds one shared instance holding the application context, which FbLogE uses
 * to build its log tag.
 */
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.util.LogUtil;

/**
 * Entry of the feedback SDK. The static setters keep what the app tells it (region, network
 * agreement, version, account, device id); opening hands them to the feedback page.
 */
public class FeedbackHelper {
    public enum ENV {
        RELEASE
    }

    public enum FbAreaCode {
        CN, IN, VN, SG
    }

    public static final String EXTRA_AREA = "feedback_area";
    public static final String EXTRA_NETWORK_AGREE = "feedback_network_agree";
    public static final String EXTRA_APP_VERSION = "feedback_app_version";
    public static final String EXTRA_ACCOUNT_NAME = "feedback_account_name";
    public static final String EXTRA_ACCOUNT_ID = "feedback_account_id";
    public static final String EXTRA_ID = "feedback_id";
    public static final String EXTRA_REDIRECT = "feedback_redirect";

    private static FeedbackHelper instance;
    /**
     * Stays CN until setDataSavedCountry is called; the intent carries the constant's name, such
     * as "IN".
     */
    private static FbAreaCode dataSavedCountry = FbAreaCode.CN;
    private static boolean networkUserAgree;
    private static String appVersion = "";
    private static String userAccountName = "";
    private static String userAccountID = "";
    private static String id = "";

    private final Context context;

    private FeedbackHelper(Context context) {
        // The application context is kept in place of the passed one, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls can't build two instances; later calls ignore their context
     * and return the first instance.
     */
    public static synchronized FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHelper(context);
        }
        return instance;
    }

    public static void setDataSavedCountry(FbAreaCode areaCode) {
        dataSavedCountry = areaCode;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setUserAccountName(String name) {
        userAccountName = name;
    }

    public static void setUserAccountID(String accountId) {
        userAccountID = accountId;
    }

    public static void setId(String duid) {
        id = duid;
    }

    public void openFeedback(Activity activity) {
        // Opens the page with redirect off; the target is null.
        openFeedbackRedirect(activity, false, null);
    }

    /**
     * Opens the feedback page, telling it whether to redirect; the app names no target page (null).
     */
    public void openFeedbackRedirect(Activity activity, boolean redirect, String target) {
        // The area travels as a String from name(), while network agreement and redirect travel as
        // booleans; the page must read each with the matching type.
        Intent intent = new Intent(activity, FeedbackActivity.class)
                .putExtra(EXTRA_AREA, dataSavedCountry.name())
                .putExtra(EXTRA_NETWORK_AGREE, networkUserAgree)
                .putExtra(EXTRA_APP_VERSION, appVersion)
                .putExtra(EXTRA_ACCOUNT_NAME, userAccountName)
                .putExtra(EXTRA_ACCOUNT_ID, userAccountID)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_REDIRECT, redirect);
        // Started from the caller's activity, so the intent needs no new-task flag.
        activity.startActivity(intent);
    }

    /**
     * Logs an error, such as a crash message, for the feedback log of this app.
     */
    public void FbLogE(String msg) {
        // The tag includes the package name, e.g. "Feedback_com.example.app"; String.valueOf turns
        // a null message into the text "null".
        LogUtil.e("Feedback_" + context.getPackageName(), String.valueOf(msg));
    }
}
