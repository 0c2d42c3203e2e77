/*
 * Two Robolectric tests of COUIAlertDialog's layout. A centre dialog shown on a wide landscape
 * screen must have a window height equal to the big-screen maximum dimension. A multi-choice list
 * built from a cursor must check each row's box from the cursor's checked column.
 */
package com.garberex.appcompat.dialog.app

import android.app.Application
import android.database.MatrixCursor
import android.os.Looper
import android.widget.CompoundButton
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
class COUIAlertControllerTest {

    @Test
    @Config(qualifiers = "w900dp-h500dp-land-xhdpi")
    fun landscapeCentreDialogIsCappedAtItsMaximumHeight() {
        // The theme is set before setup() creates the activity, because AppCompatActivity needs an
        // AppCompat theme at creation.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }
            .setup().get()
        val dialog = COUIAlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setMessage("message").create()
        dialog.show()
        // Idling lets posted layout and sizing work finish before the window attributes are read.
        shadowOf(Looper.getMainLooper()).idle()

        // smallest width 500 dp: the big-screen height, 360 dp at density 2
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.alert_dialog_central_max_height_big_screen),
            dialog.window!!.attributes.height)
    }

    @Test
    fun aCursorChoiceListShowsTheChecksOfItsCheckedColumn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }
            .setup().get()
        val dialog = COUIAlertDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        // CursorAdapter needs an "_id" column, so the cursor has one beside the label and checked
        // columns.
        val rows = MatrixCursor(arrayOf("_id", "label", "checked")).apply {
            // The checked values 0 and 1 make Bass unchecked and Drums checked, hence the expected
            // [false, true].
            addRow(arrayOf(0, "Bass", 0))
            addRow(arrayOf(1, "Drums", 1))
        }
        // The builder's fields are set directly, and apply() copies them into the dialog's
        // controller before it is shown.
        COUIAlertController.ListDialogBuilder(activity).also {
            it.mCursor = rows
            it.mLabelColumn = "label"
            it.mIsCheckedColumn = "checked"
            it.mIsMultiChoice = true
        }.apply(dialog.mAlert)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.mAlert.mListView
        // getChildAt needs both rows laid out as the list's first two children.
        assertEquals(listOf(false, true),
            (0..1).map { list.getChildAt(it).findViewById<CompoundButton>(R.id.checkbox).isChecked })
    }
}
