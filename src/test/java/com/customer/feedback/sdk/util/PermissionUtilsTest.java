/*
 * A Robolectric test of the feedback activity's permission flow. On setup the activity asks for
 * storage and phone-state permissions with request code 1001. Denying both shows a guide dialog
 * that names them, and its positive button opens the app-details settings screen.
 */
package com.customer.feedback.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.customer.feedback.sdk.activity.FeedbackActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {

    @Test
    public void theFeedbackPageAsksForItsPermissionsAndGuidesToSettingsWhenRefused() {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The shadow records the last requestPermissions call instead of showing any system UI.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // The permissions are compared as sets, so the order in which they are requested doesn't
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)), new HashSet<>(Arrays.asList(request.requestedPermissions)));

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result is delivered directly to simulate the user denying both; the denied array
        // lines up with requestedPermissions.
        page.onRequestPermissionsResult(1001, request.requestedPermissions, denied);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        String message = ((TextView) guide.findViewById(android.R.id.message)).getText().toString();
        // The message text is passed as the assertion message, so a failure shows it. Only
        // substrings are checked, so other wording may change.
        assertTrue(message, message.contains("storage") && message.contains("phone"));

        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This reads activities started for a result, so opening settings with plain startActivity
        // would fail this check.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }
}
