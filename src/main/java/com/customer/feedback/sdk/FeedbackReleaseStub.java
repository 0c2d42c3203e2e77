package com.customer.feedback.sdk;

import com.customer.feedback.sdk.util.LogUtil;

public class FeedbackReleaseStub {
    /**
     * The argument is ignored, so getEnv still reports RELEASE after any call here.
     */
    public static void setEnv(FeedbackHelper.ENV env) {
        LogUtil.e("Feedback_release", "permission deny, release products do not allow to call this method");
    }

    public static void setCVersion(String str) {
        LogUtil.e("Feedback_release", "permission deny, release products do not allow to call this method");
    }

    public static void setTestUrl(String str) {
        LogUtil.e("Feedback_release", "permission deny, release products do not allow to call this method");
    }

    public static FeedbackHelper.ENV getEnv() {
        return FeedbackHelper.ENV.RELEASE;
    }

    public static String getCVersion() {
        return "";
    }

    public static String getTestUrl() {
        return "";
    }

    public static String getDebugValue() {
        return "";
    }

    public static String getDebugPath() {
        return "";
    }

    public static String getDebugHost() {
        return "";
    }

    public static String getDebugParams() {
        return "";
    }

    public static String getDebugExtra() {
        return "";
    }

    /**
     * Always false, whatever setter was called before.
     */
    public static boolean isFeedbackEnabled() {
        return false;
    }
}
