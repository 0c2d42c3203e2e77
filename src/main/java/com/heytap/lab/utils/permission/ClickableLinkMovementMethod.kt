/*
 * Drives link taps in a TextView by hand instead of calling the base LinkMovementMethod handling.
 * Each down, up, move or cancel event is mapped to a character offset, and the first ClickableSpan
 * there is found. Down adds a background span and selects the link's range. Up runs the span's
 * onClick and adds a second background span. Move and cancel add the same second span. A touch
 * outside every link clears the selection. The method always returns false, so the event is never
 * reported as consumed.
 */
package com.heytap.lab.utils.permission

import android.annotation.SuppressLint
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * [LinkMovementMethod] that also highlight the selected [ClickableSpan] after the user has pressed
 * down on it (instead of only show the highlight when the user has released its finger again).
 */

class ClickableLinkMovementMethod : LinkMovementMethod() {

    companion object {

    }

    @SuppressLint("WrongConstant")
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Masking drops the pointer-index bits, so multi-pointer variants match the plain action
        // codes.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // The touch point is turned into layout coordinates by removing padding and adding
                // scroll. For example, x=50 with totalPaddingLeft 10 and scrollX 5 gives 45.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                // This is the character offset closest to x on the touched line. A point past the
                // end of a line still maps to that line's last offset.
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                // Zero-width range, so only spans that cover this offset are returned. If several
                // overlap, only links[0] is used.
                val links = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (links.isNotEmpty()) {
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> clickAndHighlight(widget,buffer, links[0])
                        MotionEvent.ACTION_DOWN -> applyHighlight(buffer, links[0])
                        // Any movement, even inside the link, ends the pressed look.
                        MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> clearHighlight(buffer, links[0])
                        else -> Unit
                    }
                    return false
                } else {
                    // Remove selection highlight
                    Selection.removeSelection(buffer)
                }
            }
        }
        return false
    }

    /**
     * Uses the clickable span's own start and end, so the tint and the selection cover the whole
     * link whatever character was touched.
     */
    private fun applyHighlight(spannable: Spannable, clickableSpan: ClickableSpan) {
        spannable.setSpan(
            BackgroundColorSpan(0x33007AFF),
            spannable.getSpanStart(clickableSpan),
            spannable.getSpanEnd(clickableSpan),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        Selection.setSelection(
            spannable,
            spannable.getSpanStart(clickableSpan),
            spannable.getSpanEnd(clickableSpan)
        )
    }

    /**
     * onClick runs first, before the span is added.
     */
    private fun clickAndHighlight(widget: TextView, spannable: Spannable,
                                  clickableSpan: ClickableSpan) {
        clickableSpan.onClick(widget)
        spannable.setSpan(
            BackgroundColorSpan(0x00000000),
            spannable.getSpanStart(clickableSpan),
            spannable.getSpanEnd(clickableSpan),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun clearHighlight(spannable: Spannable, clickableSpan: ClickableSpan) {
        spannable.setSpan(
            BackgroundColorSpan(0x00000000),
            spannable.getSpanStart(clickableSpan),
            spannable.getSpanEnd(clickableSpan),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
