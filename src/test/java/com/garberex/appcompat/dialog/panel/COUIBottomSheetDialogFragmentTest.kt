/*
 * Shows a COUIBottomSheetDialogFragment holding a COUIPanelFragment. It checks that the dialog's
 * panel view is the panel fragment's layout and is visible, and that a tap on the outside area
 * dismisses the dialog.
 */
package com.garberex.appcompat.dialog.panel

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import coui.support.appcompat.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class COUIBottomSheetDialogFragmentTest {

    @Test
    fun panelFragmentIsShownAsTheDialogsPanelAndATapOutsideDismisses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_MaterialComponents_Light) }
            .setup().get()
        val panelFragment = COUIPanelFragment()
        val sheet = COUIBottomSheetDialogFragment()
        // The panel fragment is attached before show(), so it is part of the dialog when it is
        // created.
        sheet.setPanelFragment(panelFragment)
        sheet.show(activity.supportFragmentManager, "panel")
        // show() commits the fragment transaction asynchronously; idling runs it, so the dialog
        // exists below.
        shadowOf(Looper.getMainLooper()).idle()

        // The cast fails the test if the fragment creates any other dialog type.
        val dialog = sheet.dialog as COUIBottomSheetDialog
        assertSame(panelFragment.panelLayout, dialog.getPanelView())
        assertTrue(panelFragment.panelLayout.isShown)

        val outside = dialog.findViewById<View>(R.id.touch_outside)!!
        // A down and up pair at (1, 1) within the outside view acts as a tap.
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Idling runs any posted dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
