package com.heytap.lab.decision

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour whose dragging can be locked, as the decision list's sheet is while
 * the list is empty.
 */
class LockableBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet) :
    BottomSheetBehavior<V>(context, attrs) {

    /**
     * Lets the user drag the sheet when true; locks it where it is when false.
     */
    fun setDragEnabled(draggable: Boolean) {
        isDraggable = draggable
    }
}
