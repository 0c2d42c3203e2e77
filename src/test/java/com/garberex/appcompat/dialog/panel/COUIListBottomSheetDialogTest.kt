/*
 * Builds a COUIListBottomSheetDialog twice from the same builder and checks that the last dialog
 * built shows the list and sends a tapped row's position to the item listener.
 */
package com.garberex.appcompat.dialog.panel

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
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
class COUIListBottomSheetDialogTest {

    @Test
    fun everyBuildOfABuilderMakesAWorkingListDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_MaterialComponents_Light) }
            .setup().get()
        val picked = mutableListOf<Int>()
        val builder = COUIListBottomSheetDialog.Builder(activity)
        builder.setTitleText("Ringtone")
        // Row 0 starts checked; the listener records each picked position.
        builder.setSingleChoiceItemsList(arrayOf("Save", "Delete", "Cancel"), 0) { _, which -> picked.add(which) }
        // The second build must still give a working dialog; builder.dialog refers to the one
        // built last.
        builder.build()
        builder.build()
        builder.dialog!!.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = builder.dialog!!.findViewById<RecyclerView>(R.id.select_dialog_listview)!!
        // findViewHolderForAdapterPosition needs the list laid out, hence the idle above; tapping
        // "Delete" gives position 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(1), picked)
    }
}
