/*
 * Sets plain content on a COUIBottomSheetDialog. It checks that the content is wrapped in the
 * dialog's panel, which is the first child of the bottom sheet container, under the drag view. It
 * also checks that the sheet uses COUIBottomSheetBehavior and opens fully expanded.
 */
package com.garberex.appcompat.dialog.panel

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import coui.support.appcompat.R
import org.junit.Assert.assertEquals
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
class COUIBottomSheetDialogTest {

    /**
     * The Material bottom sheet widgets need a MaterialComponents theme, set before setup(); each
     * test instance gets its own activity.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_MaterialComponents_Light) }
        .setup().get()

    @Test
    fun contentOpensExpandedInAPanelUnderItsDragView() {
        val dialog = COUIBottomSheetDialog(activity, R.style.DefaultBottomSheetDialog)
        val content = TextView(activity).apply { text = "Share" }
        // setContentView places the view inside the panel rather than straight into the sheet.
        dialog.setContentView(content)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val panel = dialog.getPanelView()
        assertSame(panel, dialog.findViewById<ViewGroup>(R.id.design_bottom_sheet)!!.getChildAt(0))
        // The drag view must end at or above where the content starts.
        assertTrue(panel.dragView.bottom <= content.top)
        assertTrue(content.isShown)
        assertTrue(dialog.behavior is COUIBottomSheetBehavior)
        // The dialog must open expanded, not collapsed or half open.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.behavior.state)
    }
}
