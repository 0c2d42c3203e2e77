/*
 * The first test shows a default-type dialog at centre gravity with its title, message and button
 * texts. It also routes button clicks and a key event to their listeners and dismisses on a button
 * click. The second shows a type 1 dialog at bottom gravity, with a warning-coloured neutral
 * button placed above the negative one.
 */
package com.garberex.appcompat.dialog.app

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import coui.support.appcompat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's alert dialogs, built through COUIAlertDialog.Builder as the app calls it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class COUIAlertDialogTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity; the theme is
     * set before setup() for AppCompat.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }
        .setup().get()

    /**
     * The !! fails the test with an exception when the dialog has no view with that id.
     */
    private fun COUIAlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun centreDialogShowsTitleMessageAndButtonsThatCallTheirListeners() {
        // This records the which value of each button click, in order.
        val clicks = mutableListOf<Int>()
        var keys = 0
        // setCancelable(false) stops back from cancelling; the key listener also consumes back by
        // returning true.
        val dialog = COUIAlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(android.R.string.dialog_alert_title)
            .setMessage("Sign in to keep your decisions")
            .setPositiveButton(android.R.string.ok) { _, which -> clicks.add(which) }
            .setNegativeButton(android.R.string.cancel) { _, which -> clicks.add(which) }
            .setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keys++; keyCode == KeyEvent.KEYCODE_BACK })
            .setCancelable(false)
            .create()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(android.R.string.dialog_alert_title), dialog.text(R.id.alertTitle))
        assertEquals("Sign in to keep your decisions", dialog.text(android.R.id.message))
        assertEquals(Gravity.CENTER, dialog.window!!.attributes.gravity)
        // A button click dismisses the dialog even though setCancelable(false) was used, since
        // that setting governs only back and outside touches.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf(DialogInterface.BUTTON_NEGATIVE), clicks)
        assertFalse(dialog.isShowing)

        // The same dialog is shown again, and its listeners still work.
        dialog.show()
        // Only one ACTION_DOWN event is sent, so the key listener runs once.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, keys)
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The clicks from both shows accumulate in the same list.
        assertEquals(listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks)
    }

    @Test
    fun bottomDialogStacksItsButtonsAndTheNeutralOneCallsItsListener() {
        var deleted = false
        // setDialogType(1) selects the bottom layout, which the gravity check below confirms.
        val dialog = COUIAlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setDialogType(1)
            .setNeutralButton(android.R.string.cut) { _, _ -> deleted = true }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        val neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getColor(R.color.coui_bottom_alert_dialog_button_warning_color), neutral.currentTextColor)
        // The positions are relative to each button's parent. The check holds when the neutral
        // button ends at or above the top of the negative one.
        assertTrue(neutral.bottom <= dialog.getButton(DialogInterface.BUTTON_NEGATIVE).top)
        neutral.performClick()
        assertTrue(deleted)
        // The neutral click both runs its listener and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
