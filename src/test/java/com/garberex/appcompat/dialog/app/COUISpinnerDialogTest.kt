/*
 * Checks COUIRotatingSpinnerDialog's message. A message set before show() appears in a visible
 * scroll view, and setMessage after show() updates that same TextView in place.
 */
package com.garberex.appcompat.dialog.app

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import coui.support.appcompat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class COUISpinnerDialogTest {

    @Test
    fun messageSetBeforeAndAfterShowIsShown() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }
            .setup().get()
        val dialog = COUIRotatingSpinnerDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setTitle(android.R.string.dialog_alert_title)
        // The message is set before the dialog's views exist, so it has to be kept and applied
        // when they are created.
        dialog.setMessage("Checking")
        dialog.show()
        // Idling runs posted work so the views are laid out before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val message = dialog.findViewById<TextView>(android.R.id.message)!!
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.scrollView)!!.visibility)
        assertEquals("Checking", message.text.toString())

        // The earlier TextView reference is checked again, so a call after show must change the
        // existing view, not replace it.
        dialog.setMessage("Checked")
        assertEquals("Checked", message.text.toString())
    }
}
